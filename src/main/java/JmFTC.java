/*
 * MIDlet entry point. The constructor loads the splash image, and the first startApp builds the
 * game canvas and shows a splash screen that is given that canvas. Any later startApp, such as on
 * resume, shows the canvas directly.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class JmFTC extends MIDlet {
    private Display display;

    private TankCanvas mainScreen;
    private SplashScreen splashScreen;

    private Image[] splashImages;
    private String splashPath = "/res/splash.png";

    private boolean firstStart;

    public JmFTC() {
        firstStart = true;
        splashImages = new Image[1];
        splashImages[0] = loadImage(splashPath);
        display = Display.getDisplay(this);
    }

    /**
     * Returns null if the resource cannot be read, so the splash array may hold a null image.
     */
    private Image loadImage(String path){
        try {
            return Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();

            return null;
        }
    }

    public void startApp() {
        if(firstStart){
            firstStart = false;
            mainScreen = new TankCanvas(this);
            splashScreen = new SplashScreen(display, mainScreen, splashImages, 5000);
            display.setCurrent(splashScreen);
        }else{
            display.setCurrent(mainScreen);
        }
            
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
