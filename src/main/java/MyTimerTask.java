import java.util.TimerTask;

public class MyTimerTask extends TimerTask {
    private TankCanvas game;
    private int event;

    /**
     * event is fixed here, so every run passes the same value.
     */
    public MyTimerTask(TankCanvas game, int event) {
        this.game = game;
        this.event = event;
    }

    public void run() {
        game.handleEvent(event);
    }
}
