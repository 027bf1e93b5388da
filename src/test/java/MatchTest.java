/*
 * Plays matches on the emulated handset, starting from Phone.inMatch with seeded random draws. The
 * tests cover moving, aiming, firing, craters, double fire and repair, panning, the enemy's turn,
 * scoring and the end of a match. Many tests zero a tank's damage or raise its hp so that a shot
 * cannot end the round. Others place the enemy at the muzzle so the first shell bursts on it.
 * trace polls canvas fields every 5 ms while the keys are pressed on another thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.microedition.media.Player;

import org.junit.Test;

public class MatchTest {
    private static final long SEED = 5;

    private static byte[] enemyFile(String name) throws IOException {
        return MatchTest.class.getResourceAsStream(name).readAllBytes();
    }

    /**
     * Counts the set terrain bits over a 292 by 50 area, so a crater shows as a drop in the count.
     */
    private static int maskBits(TerrainMask mp) {
        int n = 0;
        for (int x = 0; x < 292; x++) {
            for (int y = 0; y < 50; y++) {
                n += mp.isSet(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    /** Bursts of the player's shells in a trace of currTank/exploding, before the enemy's turn. */
    private static int playerBursts(List<String> trace) {
        int n = 0;
        for (String s : trace) {
            // The first sample with currTank 1 marks the enemy's turn, so counting stops there.
            if (s.startsWith("1/")) {
                break;
            }
            // trace keeps only changed values, so each run of exploding true counts as one burst.
            n += s.equals("0/true") ? 1 : 0;
        }
        return n;
    }

    private static boolean resting(Phone phone, Tank t) {
        // A tank rests when its y equals the surface height that findSurfaceY gives for its x.
        return t.y == ((TerrainMask) phone.get("mp")).findSurfaceY(t.x, t.y);
    }

    @Test
    public void playAndLeagueLoadTheEnemyAndLandThenGiveThePlayerTheTurn() throws IOException {
        Phone phone = Phone.onMenu();
        List<String> screens = phone.trace(() -> {
            phone.tap('1');
            phone.tap(Phone.OK);
        }, p -> p.stt() + "/" + p.getInt("stPlay"));
        // The path runs through screen 14 and play steps 1 and 2 of screen 4, and it ends on
        // screen 4 with stPlay 0.
        assertTrue(screens.toString(), screens.containsAll(Arrays.asList("14/0", "4/1", "4/2")));
        assertEquals("4/0", screens.get(screens.size() - 1));

        // The enemy's name plus '#' is stored at byte 21 of its tank file. If it does not match
        // l0i0, the enemy must come from l0i3.
        String name = ((String[]) phone.get("st"))[0] + "#";
        byte[] b = enemyFile("/tanks/l0i0.tnk");
        if (!new String(b, 21, name.length()).equals(name)) {
            b = enemyFile("/tanks/l0i3.tnk");
            assertEquals(name, new String(b, 21, name.length()));
        }
        Tank enemy = phone.tank(1);
        assertEquals(b[0], enemy.type);
        // Hp and damage are each two unsigned bytes, low byte first. For example, bytes 250 and 0
        // give 250, and bytes 44 and 1 give 44 + 256 = 300.
        assertEquals((b[1] & 255) + ((b[2] & 255) << 8), enemy.maxHp);
        assertEquals((b[3] & 255) + ((b[4] & 255) << 8), enemy.damage);
        assertEquals(b[8] & 255, phone.getInt("enemy_dMax"));
        assertEquals(enemy.maxHp, enemy.hp);

        assertEquals(0, phone.getInt("currTank"));
        assertNotNull(phone.get("timerBlink"));
        assertTrue(phone.tank(0).y > 0 && resting(phone, phone.tank(0)));
        assertTrue(enemy.y > 0 && resting(phone, enemy));
    }

    @Test
    public void leftAndRightMoveWhileTheGaugeLastsAndSettleOnTheGround() {
        Phone phone = Phone.inMatch(SEED);
        Tank me = phone.tank(0);
        int x = me.x;
        // Each pixel moved costs one unit of the gauge, so remain drops by exactly the distance
        // moved.
        phone.hold(Phone.RIGHT, 450);
        assertTrue(me.x > x);
        assertEquals(1, me.direction);
        assertEquals(me.maxMove - (me.x - x), me.remain);
        assertTrue(resting(phone, me));
        assertEquals(((TerrainMask) phone.get("mp")).slopeAngle(me.x, me.y, me.direction), me.a0);

        // With two units left, a long hold moves the tank only two pixels, and remain stops at 0.
        me.remain = 2;
        x = me.x;
        phone.hold(Phone.LEFT, 500);
        assertEquals(x - 2, me.x);
        assertEquals(0, me.direction);
        assertEquals(0, me.remain);
    }

    @Test
    public void upAndDownTurnTheBarrelWithinTheTankTypesLimits() {
        Phone phone = Phone.inMatch(SEED);
        Tank me = phone.tank(0);
        // The holds are long enough to reach both limits, where changeAngle clamps the angle.
        phone.hold(Phone.UP, 1200);
        assertEquals(me.maxAngle, me.angle);
        phone.hold(Phone.DOWN, 2300);
        assertEquals(me.minAngle, me.angle);
        assertTrue(me.minAngle < 45 && 45 < me.maxAngle);
    }

    @Test
    public void releasingFiveFiresAShellThatBurstsAndCarvesACrater() {
        Phone phone = Phone.inMatch(SEED);
        TerrainMask mp = (TerrainMask) phone.get("mp");
        int bits = maskBits(mp);
        // fire(20) holds 5 until power reaches 20, while the trace records currTank/exploding
        // pairs.
        List<String> bursts = phone.trace(() -> phone.fire(20), p -> p.get("currTank") + "/" + p.get("exploding"));
        assertEquals(bursts.toString(), 1, playerBursts(bursts));
        assertTrue(maskBits(mp) < bits);
        // lastPow keeps the charged power, while power goes back to 0 after the shot.
        assertTrue(phone.tank(0).lastPow >= 20);
        assertEquals(0, phone.tank(0).power);
        assertTrue(resting(phone, phone.tank(0)) && resting(phone, phone.tank(1)));
    }

    @Test
    public void oneAndThreeAreDoubleFireAndRepairOncePerTurn() {
        Phone phone = Phone.inMatch(SEED);
        Tank me = phone.tank(0);
        // Zero damage on both tanks leaves hp as the test sets it, so only repair changes it.
        me.damage = 0;
        phone.tank(1).damage = 0;

        me.hp = 100;
        phone.tap('3');
        // Repair adds a quarter of maxHp, in integer division: with maxHp 250, hp 100 becomes 100
        // + 62 = 162.
        assertEquals(100 + me.maxHp / 4, me.hp);
        assertEquals(me.maxRepair - 1, me.repairRemain);
        // After a repair in the same turn, 1 leaves double fire off and its count full.
        phone.tap('1');
        assertFalse(me.doubleFire);
        assertEquals(me.maxDouble, me.doubleRemain);
        phone.fire(10);

        // In the next turn, 1 arms double fire and spends one use. The shot then bursts twice
        // before the enemy's turn and clears the flag.
        phone.tap('1');
        assertTrue(me.doubleFire);
        assertEquals(me.maxDouble - 1, me.doubleRemain);
        List<String> bursts = phone.trace(() -> phone.fire(10), p -> p.get("currTank") + "/" + p.get("exploding"));
        assertEquals(bursts.toString(), 2, playerBursts(bursts));
        assertFalse(me.doubleFire);

        // Repair stops at maxHp: 10 below the maximum plus a quarter of it ends exactly at maxHp.
        me.hp = me.maxHp - 10;
        phone.tap('3');
        assertEquals(me.maxHp, me.hp);
    }

    @Test
    public void twoFourSixAndEightPanTheViewWithinTheLand() {
        Phone phone = Phone.inMatch(SEED);
        int sw = phone.canvas.getWidth();
        phone.hold('6', 900);
        // Holding 6 pans vx down to -((292 - sw) / 2) + 1. For a screen 176 pixels wide that is
        // -(116 / 2) + 1 = -57.
        assertEquals(-((292 - sw) / 2) + 1, phone.getInt("vx"));
        phone.hold('4', 900);
        assertEquals(0, phone.getInt("vx"));
        phone.hold('2', 250);
        // 4 pans back to 0. 2 makes vy negative, and 8 brings it back to 0.
        assertTrue(phone.getInt("vy") < 0);
        phone.hold('8', 900);
        assertEquals(0, phone.getInt("vy"));
    }

    @Test
    public void theEnemyTurnChangesTheWindAndFiresThroughTheTablesAtThePlayer() {
        Phone phone = Phone.inMatch(SEED);
        Tank me = phone.tank(0);
        Tank enemy = phone.tank(1);
        me.damage = 0;
        me.hp = 1000;
        phone.set("enemy_aimError", 1);
        phone.fire(10);

        // The enemy's absolute barrel angle, angle plus a0, must be one of the three table angles.
        assertTrue(Arrays.asList(45, 60, 30).contains(enemy.angle + enemy.a0));
        assertTrue(me.hp < 1000);
        // dtx is divided by 10 to compare it with pixel x, and the shell must land within the
        // enemy's radius plus 9 of the player.
        assertTrue(Math.abs(phone.getInt("dtx") / 10 - me.x) < enemy.radius + 9);
        assertTrue(phone.getInt("fr") != 0 || phone.getInt("windTarget") != 0);
        assertEquals(0, phone.getInt("currTank"));
        assertFalse((Boolean) phone.get("bProc"));
    }

    @Test
    public void aWonRoundScoresAndAdvancesAndAWonFinalEndsTheMatchInTheRanking() {
        Phone phone = Phone.inMatch(SEED);
        Tank me = phone.tank(0);
        phone.set("round", 3);
        phone.tank(1).hp = 1;
        phone.enemyAtMuzzle();
        phone.fire(1);
        assertEquals(4, phone.getInt("round"));
        // Winning round 3 pays 50, plus 10 per round, plus 2 per unused special. With two doubles
        // and two repairs left, that is 50 + 30 + 8 = 88.
        assertEquals(50 + 3 * 10 + (me.doubleRemain + me.repairRemain) * 2, phone.getInt("money"));
        assertEquals(Player.STARTED, ((Player[]) phone.get("player"))[2].getState());

        // Winning round 4 then adds 50 + 40 + 8, which brings 88 to 186. That ties second place,
        // so the score goes in after the equal entry at index 2, the 0 drops off the end, and rank
        // is 2.
        phone.set("rankPts", new int[] {300, 186, 100, 0, 0});
        phone.tank(1).hp = 1;
        phone.enemyAtMuzzle();
        phone.fire(1);
        assertEquals(11, phone.stt());
        assertEquals(186, phone.getInt("money"));
        assertEquals("[300, 186, 186, 100, 0]", Arrays.toString((int[]) phone.get("rankPts")));
        assertEquals(2, phone.getInt("rank"));
        // A won final adds a second tank and clears bContinue.
        assertEquals(2, phone.getInt("tankCount"));
        assertTrue((Boolean) phone.get("tankWon"));
        assertFalse((Boolean) phone.get("bContinue"));
    }

    @Test
    public void aLostRoundEndsTheMatchOnTheResultScreen() {
        Phone phone = Phone.inMatch(SEED);
        phone.tank(0).damage = 0;
        phone.tank(0).hp = 1;
        phone.set("enemy_aimError", 1);
        phone.fire(10);
        assertEquals(11, phone.stt());
        // hp is clamped at 0 rather than going negative, round stays 0 and no tank is added.
        assertEquals(0, phone.tank(0).hp);
        assertEquals(0, phone.getInt("round"));
        assertEquals(1, phone.getInt("tankCount"));
    }

    @Test
    public void aBurstFullyDamagesTheTankItHitsAndSparesOneSixteenPixelsBelow() {
        Phone phone = Phone.inMatch(SEED);
        Tank me = phone.tank(0);
        Tank enemy = phone.tank(1);
        enemy.damage = 0;
        enemy.hp = 1000;
        // enemyAtMuzzle puts the enemy 16 pixels above the player. The burst therefore hits the
        // enemy for the player's full damage, while the player keeps full hp.
        phone.enemyAtMuzzle();
        phone.fire(1);
        assertEquals(1000 - me.damage, enemy.hp);
        assertEquals(me.maxHp, me.hp);
        assertTrue(resting(phone, enemy));
    }

    /** In the final with 100 points so far, the ground under x is cleared and the player fires. */
    private static void fireInAFinalWithAHoleAt(Phone phone, int x) {
        Tank me = phone.tank(0);
        me.damage = 0;
        phone.set("round", 4);
        phone.set("money", 100);
        phone.set("rankPts", new int[5]);
        // Clearing every row of column x leaves no ground there, so a tank standing on it falls
        // out with y 0.
        for (int y = 0; y < 50; y++) {
            ((TerrainMask) phone.get("mp")).clearPixel(x, y);
        }
        phone.fire(1);
        assertEquals(0, phone.tank(1).y);
        assertEquals(11, phone.stt());
        // With money at 100, the final pays 50 more, plus ten per level_info[0][4], plus 2 per
        // unused special.
        int money = 150 + ((int[][]) phone.get("level_info"))[0][4] * 10 + (me.doubleRemain + me.repairRemain) * 2;
        assertEquals(money, phone.getInt("money"));
        // Against an all-zero ranking the score takes first place. A single entry also shows that
        // the round ended only once.
        assertEquals("[" + money + ", 0, 0, 0, 0]", Arrays.toString((int[]) phone.get("rankPts")));
    }

    @Test
    public void aTankThatFallsOutDuringAShotEndsTheRoundOnce() {
        Phone phone = Phone.inMatch(SEED);
        // The hole opens under the enemy, so the enemy falls during the player's shot.
        fireInAFinalWithAHoleAt(phone, phone.tank(1).x);
    }

    @Test
    public void anEnemyThatWalksIntoTheVoidEndsTheRoundOnce() {
        Phone phone = Phone.inMatch(SEED);
        phone.set("enemy_moveOdds", 2);
        phone.set("enemy_dMin", 0);
        // Every draw is 1, so the enemy's turn moves it one step right, over the hole.
        phone.set("rd", new Random() {
            public int nextInt() {
                return 1;
            }
        });
        fireInAFinalWithAHoleAt(phone, phone.tank(1).x + 1);
    }

    @Test
    public void anEnemyPastTheTablesReadsTheirLastRowAndHandsTheTurnBack() {
        Phone phone = Phone.inMatch(SEED);
        Tank me = phone.tank(0);
        Tank enemy = phone.tank(1);
        TerrainMask mp = (TerrainMask) phone.get("mp");
        // The tanks sit 270 pixels apart at opposite ends, so the enemy reads the last row, 57, of
        // its tables.
        me.x = 2;
        me.y = mp.findSurfaceY(2, 49);
        enemy.x = 272;
        enemy.y = mp.findSurfaceY(272, 49);
        enemy.damage = 0;
        phone.set("enemy_aimError", 30);
        // While an enemy shell is in flight, the probe records the absolute angle, the height
        // index -(dy) / 5 + 10 and the power.
        List<String> shots = phone.trace(() -> phone.fire(1), p -> p.getInt("currTank") == 1
                && (Boolean) p.get("shellFlying")
                ? (enemy.angle + enemy.a0) + "/" + (-(enemy.y - me.y) / 5 + 10) + "/" + enemy.power : "");
        // Entry 0 is the empty string from before the enemy fires, so entry 1 is its first shot.
        String[] shot = shots.get(1).split("/");
        int table = Arrays.asList("45", "60", "30").indexOf(shot[0]);
        byte[][][] tables = (byte[][][]) phone.get("field_data");
        // The angle picks the table in the order 45, 60, 30, and that table's row 57 at the height
        // index gives the power.
        assertEquals(tables[table][57][Integer.parseInt(shot[1])], Integer.parseInt(shot[2]));
        assertEquals(0, phone.getInt("currTank"));
        assertFalse((Boolean) phone.get("bProc"));
    }
}
