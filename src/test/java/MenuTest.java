/*
 * Walks the menus on the emulated handset: the highscore screen, and the settings screen, whose
 * sound flag and volume go to the record store. It also covers how-to-play opened from the battle
 * menu, the pause screen, and exit from both menus. stt holds the screen code. A null timerBlink
 * shows that the blink timer is stopped while a screen other than the menu or match is open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    private static Player[] players(Phone p) {
        return (Player[]) p.get("player");
    }

    @Test
    public void highscoreShowsTheRankingUntilOneReturns() {
        Phone phone = Phone.onMenu();
        phone.tap('5');
        assertEquals(6, phone.stt());
        assertNull(phone.get("timerBlink"));
        // On the highscore screen 2 does nothing; only 1 goes back.
        phone.tap('2');
        assertEquals(6, phone.stt());
        phone.tap('1');
        assertEquals(1, phone.stt());
        assertNotNull(phone.get("timerBlink"));
    }

    @Test
    public void settingSwitchesSoundAndVolumeThenSavesAndStopsTheTune() throws Exception {
        Phone phone = Phone.onMenu();
        phone.waitUntil(p -> players(p)[0].getState() == Player.STARTED, 3000);
        phone.tap('4');
        assertEquals(7, phone.stt());
        phone.tap('1');
        assertFalse((Boolean) phone.get("bSound"));
        phone.tap('2');
        // 2 raised the volume from the stored default of 3 to 4.
        assertEquals(4, phone.getInt("vol"));
        phone.tap(Phone.DOWN);
        phone.tap(Phone.OK);
        phone.tap(Phone.OK);
        // Two OKs on the lower row bring vol to 1, and LEFT cannot take it below 1.
        assertEquals(1, phone.getInt("vol"));
        phone.tap(Phone.LEFT);
        assertEquals(1, phone.getInt("vol"));
        phone.tap(Phone.RIGHT);
        assertEquals(2, phone.getInt("vol"));
        phone.tap(Phone.UP);
        phone.tap(Phone.OK);
        phone.tap(Phone.OK);
        // Toggling the sound row twice leaves it off, as before.
        assertFalse((Boolean) phone.get("bSound"));

        phone.tap('3');
        assertEquals(1, phone.stt());
        DataInputStream settings = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("newDb", false).getRecord(1)));
        // 13 bytes skip the continue flag and the three ints after it (1 + 12), so the next reads
        // are the sound flag and the volume.
        settings.skipBytes(13);
        assertFalse(settings.readBoolean());
        assertEquals(2, settings.readInt());
        Phone.sleep(300);
        // Saving with sound off stops the menu tune shortly afterwards.
        assertTrue(players(phone)[0].getState() != Player.STARTED);
    }

    @Test
    public void howToPlayReturnsToTheMenuItWasOpenedFrom() {
        Phone phone = Phone.inMatch(1);
        phone.tap('*');
        // From the battle menu, 2 opens how-to-play (8), and its 1 returns to the battle menu
        // (15).
        phone.tap('2');
        assertEquals(8, phone.stt());
        phone.tap('1');
        assertEquals(15, phone.stt());
        // 4 leaves the battle menu for the main menu. How-to-play opened from there returns to the
        // main menu.
        phone.tap('4');
        phone.tap('3');
        assertEquals(8, phone.stt());
        phone.tap('1');
        assertEquals(1, phone.stt());
    }

    @Test
    public void starOpensTheBattleMenuAndHashPausesUntilAnyKey() {
        Phone phone = Phone.inMatch(1);
        phone.tap('*');
        assertEquals(15, phone.stt());
        // Up from the first battle-menu entry wraps to index 4, and down returns to 0.
        phone.tap(Phone.UP);
        assertEquals(4, phone.getInt("menuSel"));
        phone.tap(Phone.DOWN);
        phone.tap(Phone.OK);
        assertEquals(4, phone.stt());
        assertNotNull(phone.get("timerBlink"));

        // # pauses on screen 16 and stops the blink timer. Any key, here 9, resumes the match.
        phone.tap('#');
        assertEquals(16, phone.stt());
        assertNull(phone.get("timerBlink"));
        phone.tap('9');
        assertEquals(4, phone.stt());
        assertNotNull(phone.get("timerBlink"));

        // Settings opened from the battle menu return to it on 3. 4 then quits to the main menu
        // and clears fromBattle.
        phone.tap('*');
        phone.tap('3');
        assertEquals(7, phone.stt());
        phone.tap('3');
        assertEquals(15, phone.stt());
        phone.tap('4');
        assertEquals(1, phone.stt());
        assertFalse((Boolean) phone.get("fromBattle"));
    }

    @Test
    public void exitFromEitherMenuReleasesThePlayersAndEndsTheMidlet() {
        Phone phone = Phone.onMenu();
        // 7 on the main menu ends the MIDlet and closes the first player.
        phone.tap('7');
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(Player.CLOSED, players(phone)[0].getState());

        // The later run opens a match and exits through the battle menu's 5, which leaves the
        // fourth player closed.
        Phone later = Phone.restart();
        later.waitUntil(p -> p.display().getCurrent() == p.canvas, 8000);
        later.tap('1');
        later.tap('1');
        later.tap('*');
        later.tap('5');
        assertNotSame(later.midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(Player.CLOSED, players(later)[3].getState());
    }
}
