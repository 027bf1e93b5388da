import java.util.TimerTask;

public class MyTimerTask extends TimerTask {
    private TankCanvas game;
    private int frame;

    /**
     * frame is fixed here, so every run passes the same value.
     */
    public MyTimerTask(TankCanvas game, int frame) {
        this.game = game;
        this.frame = frame;
    }

    public void run() {
        game.handleEvent(frame);
    }
}
