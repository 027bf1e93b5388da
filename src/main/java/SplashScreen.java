/*
 * A canvas whose constructor starts its own thread: the thread sleeps for ms and then switches the
 * display to next, while paint draws the images over a black fill. The countdown begins as soon as
 * the object is built, not when it is first shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the splash images centred on a black screen, then makes next current after ms
 * milliseconds. A null image is left out.
 */
public class SplashScreen extends Canvas implements Runnable {
    private Display display;
    private Displayable next;
    private Image[] images;
    private int ms;

    public SplashScreen(Display display, Displayable next, Image[] images, int ms){
        this.display = display;
        this.next = next;
        this.images = images;
        this.ms = ms;
        new Thread(this).start();
    }

    public void paint(Graphics g){
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        for(int i = 0; i < images.length; i++){
            if(images[i] != null){
                // Every image uses the same centre anchor, so a later image in the array is drawn
                // over the earlier ones.
                g.drawImage(images[i], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public void run(){
        try {
            // An interrupt only cuts the wait short; control still falls through to the switch to
            // next.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
        display.setCurrent(next);
    }
}
