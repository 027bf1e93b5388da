import javax.microedition.lcdui.Image;

/**
 * One tank of a match, index 0 the player and 1 the enemy. x and y are map pixels with y counting
 * up, MAN_ is the facing (1 right, 0 left) and angle is kept relative to the ground slope a0.
 */
public class Tank {
    public static Image splayer;

    public int type;
    public int x;
    public int y;
    public int MAN_;
    public int a0;
    public int angle;
    public int centerHigh;
    public int blockHigh;
    public int power;
    public int maxPower;
    public int lastPow;
    public int hp;
    public int maxHp;
    public int damage;
    public int radius;
    public int remain;
    public int maxMove;
    public int skillRemain;
    public int maxSkill;
    public int dualRemain;
    public int maxDual;
    public boolean eFix;
    public boolean fFix;
    public int bmp;
    public int slopeFrame;

    public void setDirection(int dir){
        MAN_ = dir;
    }

    /**
     * Moves one pixel the way the tank faces for each unit of the movement gauge, n at most.
     */
    public void step(int n){
        for(int i = 0; i < n && remain > 0; i++){
            x += MAN_ * 2 - 1;
            remain--;
        }
    }

    public void changeAngle(int d){
        angle += d;

        if(angle > blockHigh){
            angle = blockHigh;
        }
        if(angle < centerHigh){
            angle = centerHigh;
        }
    }
}
