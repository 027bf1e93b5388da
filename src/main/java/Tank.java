import javax.microedition.lcdui.Image;

/**
 * One tank of a match, index 0 the player and 1 the enemy. x and y are map pixels with y counting
 * up, direction is the facing (1 right, 0 left) and angle is kept relative to the ground slope a0.
 */
public class Tank {
    public static Image sprites;

    public int type;
    public int x;
    public int y;
    public int direction;
    public int a0;
    public int angle;
    public int minAngle;
    public int maxAngle;
    public int power;
    public int maxPower;
    public int lastPow;
    public int hp;
    public int maxHp;
    public int damage;
    public int radius;
    public int remain;
    public int maxMove;
    public int doubleRemain;
    public int maxDouble;
    public int repairRemain;
    public int maxRepair;
    public boolean doubleFire;
    public boolean repaired;
    public int bmp;
    public int slopeFrame;

    public void setDirection(int dir){
        direction = dir;
    }

    /**
     * Moves one pixel the way the tank faces for each unit of the movement gauge, n at most.
     */
    public void step(int n){
        for(int i = 0; i < n && remain > 0; i++){
            x += direction * 2 - 1;
            remain--;
        }
    }

    public void changeAngle(int d){
        angle += d;

        if(angle > maxAngle){
            angle = maxAngle;
        }
        if(angle < minAngle){
            angle = minAngle;
        }
    }
}
