/*
 * Drives the whole MIDlet through Phone, from launch past the splash to the main menu, then
 * through a pause and resume, and then through every main-menu entry. Each entry is opened both by
 * its digit and by the cursor with OK. stt is the canvas's screen code, and 1 is the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void splashLeadsToTheAnimatedMenuAndResumeKeepsTheCanvas() throws Exception {
        Phone phone = Phone.start();
        phone.waitUntil(p -> p.display().getCurrent() instanceof SplashScreen, 3000);
        long shown = System.currentTimeMillis();
        phone.waitUntil(p -> p.display().getCurrent() == p.canvas, 8000);
        // The splash must stay on screen for more than four seconds before the canvas replaces it.
        assertTrue(System.currentTimeMillis() - shown > 4000);
        assertEquals(1, phone.stt());
        phone.waitUntil(p -> ((Player[]) p.get("player"))[0].getState() == Player.STARTED, 3000);
        int step = phone.getInt("cp_step");
        // A change in cp_step within a second shows that the menu animation is ticking.
        phone.waitUntil(p -> p.getInt("cp_step") != step, 1000);

        phone.tap(Phone.DOWN);
        // The cursor is moved first, so the resume can be seen to keep the same canvas, screen and
        // selection.
        phone.midlet.pauseApp();
        phone.midlet.startApp();
        Phone.sleep(300);
        assertSame(phone.canvas, phone.display().getCurrent());
        assertEquals(1, phone.stt());
        assertEquals(1, phone.getInt("menuSel"));
    }

    @Test
    public void digitsAndOkOpenEachMenuEntry() {
        Phone phone = Phone.onMenu();
        phone.tap(Phone.UP);
        // The cursor wraps: up from index 0 lands on 6, the last of seven entries, and down
        // returns to 0.
        assertEquals(6, phone.getInt("menuSel"));
        phone.tap(Phone.DOWN);
        assertEquals(0, phone.getInt("menuSel"));

        // digit, the screen it opens and the key that leaves that screen; Continue has no saved
        // match yet, so it opens the league choice
        int[][] entries = {{'1', 3, '6'}, {'2', 3, '6'}, {'3', 8, '1'}, {'4', 7, '3'}, {'5', 6, '1'}, {'6', 10, '1'}};
        for (int i = 0; i < entries.length; i++) {
            phone.tap(entries[i][0]);
            assertEquals(entries[i][1], phone.stt());
            phone.tap(entries[i][2]);
            assertEquals(1, phone.stt());

            // Pressing down i times selects entry i, so OK must open the same screen as that
            // entry's digit.
            for (int j = 0; j < i; j++) {
                phone.tap(Phone.DOWN);
            }
            phone.tap(Phone.OK);
            assertEquals(entries[i][1], phone.stt());
            phone.tap(entries[i][2]);
            assertEquals(1, phone.stt());
        }
    }
}
