/*
 * Checks the record store newDb across runs. Record 1 holds the settings and the ranking, and each
 * later record holds one owned tank as seven ints. A first run writes the defaults and saveData
 * rewrites the settings. Phone.restart starts a new MIDlet on the same store, so each later run
 * shows what was loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavingTest {
    private static DataInputStream record(int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("newDb", false).getRecord(id)));
    }

    private static int records() throws Exception {
        return RecordStore.openRecordStore("newDb", false).getNumRecords();
    }

    private static String tankRecord(int id) throws Exception {
        DataInputStream in = record(id);
        // The seven ints come in the same order that shownTank lists: type, hp, move, damage,
        // blast, repair, double.
        int[] v = new int[7];
        for (int i = 0; i < 7; i++) {
            v[i] = in.readInt();
        }
        return Arrays.toString(v);
    }

    private static String shownTank(Phone p) {
        return Arrays.toString(new int[] {p.getInt("tankType"), p.getInt("tankHp"), p.getInt("tankMove"),
            p.getInt("tankDam"), p.getInt("tankBlast"), p.getInt("tankRec"), p.getInt("tankDoub")});
    }

    @Test
    public void aFirstRunStoresTheDefaultsAndALaterRunLoadsThem() throws Exception {
        Phone phone = Phone.start();
        assertEquals(2, records());
        // The settings record holds a boolean, three ints, a boolean, an int, a boolean, two ints,
        // two five-int arrays and a boolean. That makes 1 + 12 + 1 + 4 + 1 + 8 + 40 + 1 = 68
        // bytes.
        assertEquals(68, RecordStore.openRecordStore("newDb", false).getRecordSize(1));
        DataInputStream settings = record(1);
        assertEquals(false, settings.readBoolean());
        // round, league and money all start at 0.
        assertEquals(0, settings.readInt() + settings.readInt() + settings.readInt());
        assertEquals(true, settings.readBoolean());
        assertEquals(3, settings.readInt());
        assertEquals(true, settings.readBoolean());
        assertEquals(1, settings.readInt());
        assertEquals(1, settings.readInt());
        assertEquals("[1, 250, 60, 120, 12, 2, 2]", tankRecord(2));
        assertEquals(250, phone.tank(0).maxHp);

        Phone later = Phone.restart();
        // The new canvas loads the existing store rather than writing defaults, so there are still
        // two records.
        assertTrue(later.canvas != phone.canvas);
        assertEquals(2, records());
        assertEquals(1, later.getInt("tankCount"));
        assertEquals(3, later.getInt("vol"));
        assertEquals(250, later.tank(0).maxHp);
        assertEquals(80, later.tank(0).maxAngle);
    }

    @Test
    public void theSettingsRecordReadsBackEveryFieldInItsOrder() {
        Phone phone = Phone.start();
        // Every field is set away from its default before saveData, so reading it back in its
        // place proves its position in the record.
        phone.set("bContinue", true);
        phone.set("round", 3);
        phone.set("league", 2);
        phone.set("money", 1234);
        phone.set("bSound", false);
        phone.set("vol", 5);
        phone.set("SoundConfig", false);
        phone.set("rankTanks", new int[] {1, 2, 3, 4, 5});
        phone.set("rankPts", new int[] {500, 400, 300, 200, 100});
        phone.set("bEm", true);
        phone.canvas.saveData();

        Phone later = Phone.restart();
        for (String name : new String[] {"bContinue", "round", "league", "money", "bSound", "vol", "SoundConfig",
            "tankCount", "tankSlot", "bEm"}) {
            assertEquals(name, phone.get(name), later.get(name));
        }
        assertEquals("[1, 2, 3, 4, 5]", Arrays.toString((int[]) later.get("rankTanks")));
        assertEquals("[500, 400, 300, 200, 100]", Arrays.toString((int[]) later.get("rankPts")));
    }

    @Test
    public void continueResumesTheSavedLeagueAndRoundInALaterRun() {
        Phone phone = Phone.onMenu();
        // Continue with no saved match opens the league choice, where 3 picks the league stored as
        // 2.
        phone.tap('2');
        assertEquals(3, phone.stt());
        phone.tap('3');
        phone.tank(1).hp = 1;
        phone.enemyAtMuzzle();
        phone.fire(1);
        // Winning round 0 advances to round 1. Leaving through the battle menu keeps the match for
        // Continue.
        assertEquals(1, phone.getInt("round"));
        int money = phone.getInt("money");
        phone.tap('*');
        phone.tap('4');
        assertEquals(1, phone.stt());

        Phone later = Phone.restart();
        later.waitUntil(p -> p.display().getCurrent() == p.canvas, 8000);
        later.tap('2');
        // In the later run, 2 goes straight into the match, with the saved league, round and money
        // and stPlay 0.
        assertEquals(4, later.stt());
        assertEquals(2, later.getInt("league"));
        assertEquals(1, later.getInt("round"));
        assertEquals(money, later.getInt("money"));
        assertEquals(0, later.getInt("stPlay"));
    }

    @Test
    public void chooseTankBrowsesTheOwnedSlotsAndSavesTheChosenOne() throws Exception {
        Phone phone = Phone.inMatch(1);
        // Winning the final adds a second tank, stored as record 3.
        phone.set("round", 4);
        phone.tank(1).hp = 1;
        phone.enemyAtMuzzle();
        phone.fire(1);
        assertEquals(11, phone.stt());
        assertEquals(2, phone.getInt("tankCount"));
        assertEquals(3, records());

        phone.tap('1');
        phone.tap('1');
        phone.tap('5');
        assertEquals(5, phone.stt());
        assertEquals(tankRecord(2), shownTank(phone));
        // RIGHT steps through the owned slots and wraps from 2 back to 1; LEFT wraps the other
        // way.
        phone.tap(Phone.RIGHT);
        assertEquals(2, phone.getInt("shownSlot"));
        assertEquals(tankRecord(3), shownTank(phone));
        phone.tap(Phone.RIGHT);
        assertEquals(1, phone.getInt("shownSlot"));
        phone.tap(Phone.LEFT);
        assertEquals(2, phone.getInt("shownSlot"));

        // 5 takes the shown tank and returns to screen 3, and the player's tank takes that slot's
        // stats.
        phone.tap('5');
        assertEquals(3, phone.stt());
        assertEquals(2, phone.getInt("tankSlot"));
        assertEquals(phone.getInt("tankHp"), phone.tank(0).maxHp);
        assertEquals(phone.getInt("tankType"), phone.tank(0).type);
        DataInputStream settings = record(1);
        // 23 bytes skip the continue flag, round, league, money, sound flag, volume, SoundConfig
        // and tankCount (1 + 12 + 1 + 4 + 1 + 4), so the next int is tankSlot.
        settings.skipBytes(23);
        assertEquals(2, settings.readInt());
    }
}
