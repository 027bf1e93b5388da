import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs JmFTC in MicroEmulator's headless host and presses the handset's keys, which reach the
 * canvas on the host's event thread.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5;

    public final JmFTC midlet;
    public final TankCanvas canvas;

    private final DisplayAccess keys;
    private final Display display;

    private Phone() {
        midlet = (JmFTC) MIDletBridge.getCurrentMIDlet();
        canvas = (TankCanvas) field(midlet, "mainScreen");
        keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display = Display.getDisplay(midlet);
    }

    /** A first run: a new host with an empty record store. */
    public static Phone start() {
        Headless.main(new String[] {"--appclassloader", "system", "JmFTC"});
        return new Phone();
    }

    /** A later run of the MIDlet in the same host, on the same record store. */
    public static Phone restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone();
    }

    /** Started, past the splash and on the main menu. */
    public static Phone onMenu() {
        Phone phone = start();
        phone.waitUntil(p -> p.display().getCurrent() == p.canvas, 8000);
        return phone;
    }

    /** Started and in the player's first turn of a match in the first league; seed fixes the draws. */
    public static Phone inMatch(long seed) {
        Phone phone = onMenu();
        phone.set("rd", new Random(seed));
        phone.tap('1');
        phone.tap('1');
        return phone;
    }

    /** Holds 5 until the power bar reaches power, then lets go: the shot and the enemy's turn follow. */
    public void fire(int power) {
        press('5');
        waitUntil(p -> p.tank(0).power >= power, 10000);
        release('5');
    }

    /** Puts the enemy where the player's next shell starts, so that it bursts on the enemy. */
    public void enemyAtMuzzle() {
        Tank me = tank(0);
        tank(1).x = me.x + (me.direction == 0 ? -8 : 8);
        tank(1).y = me.y + 16;
    }

    /** The distinct values that probe reads while action runs, in order. */
    public List<String> trace(Runnable action, Function<Phone, String> probe) {
        List<String> seen = new ArrayList<String>();
        Thread t = new Thread(action);
        t.start();
        boolean running = true;
        while (running) {
            running = t.isAlive();
            String now = probe.apply(this);
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
                seen.add(now);
            }
            sleep(5);
        }
        return seen;
    }

    public Display display() {
        return display;
    }

    /** Sends the key as the handset does and waits until the event thread has handled it. */
    public void press(int key) {
        keys.keyPressed(key);
        handled();
    }

    public void release(int key) {
        keys.keyReleased(key);
        handled();
    }

    private void handled() {
        AtomicBoolean done = new AtomicBoolean();
        display().callSerially(() -> done.set(true));
        waitUntil(p -> done.get() || MIDletBridge.getCurrentMIDlet() != p.midlet, 60000);
    }

    public void tap(int key) {
        press(key);
        release(key);
    }

    public void hold(int key, int ms) {
        press(key);
        sleep(ms);
        release(key);
    }

    public int stt() {
        return ((Integer) get("stt")).intValue();
    }

    public int getInt(String name) {
        return ((Integer) get(name)).intValue();
    }

    public Tank tank(int i) {
        return ((Tank[]) get("tanks"))[i];
    }

    public Object get(String name) {
        return field(canvas, name);
    }

    public void set(String name, Object value) {
        try {
            find(canvas, name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static Object field(Object owner, String name) {
        try {
            return find(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    public void waitUntil(Predicate<Phone> check, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!check.test(this)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
