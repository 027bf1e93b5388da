/*
 * Checks how TerrainMask decodes a terrain profile and answers queries on it: solid tests, ellipse
 * carving, surface search and slope. The land helper builds a 587-byte profile and loads it into a
 * fresh mask. Each test then probes single pixels whose outcome follows from the chosen heights.
 * The phone host is started once, before any test runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TerrainMaskTest {
    @BeforeClass
    public static void host() {
        Phone.start();
    }

    /** Sky 0x1020FF; column x solid strictly between bottom[x] and top[x]. */
    private static TerrainMask land(int[] top, int[] bottom) {
        // The 587 bytes are 3 colour bytes plus 292 columns of two height bytes each, so column x
        // sits at offsets 3+2x and 4+2x.
        byte[] b = new byte[587];
        b[0] = 0x10;
        b[1] = 0x20;
        b[2] = (byte) 0xFF;
        for (int x = 0; x < 292; x++) {
            b[3 + x * 2] = (byte) top[x];
            b[4 + x * 2] = (byte) bottom[x];
        }
        TerrainMask mp = new TerrainMask();
        // A tile must be assigned before loadProfile, since a mask without one returns 0; after a
        // successful load the tile is cleared.
        mp.tile = Image.createImage(8, 8);
        assertEquals(1, mp.loadProfile(b));
        return mp;
    }

    private static int[] fill(int value) {
        int[] a = new int[292];
        java.util.Arrays.fill(a, value);
        return a;
    }

    @Test
    public void loadProfileNeedsATileAndMarksSolidStrictlyBetweenTheHeights() {
        TerrainMask none = new TerrainMask();
        assertEquals(0, none.loadProfile(new byte[587]));

        int[] bottom = fill(0);
        // With bottom 5 and top 20, column 100 is solid only for rows 6 to 19.
        bottom[100] = 5;
        TerrainMask mp = land(fill(20), bottom);
        assertNull(mp.tile);
        assertEquals(0x1020FF, mp.color);
        assertTrue(mp.isSet(100, 19));
        assertFalse(mp.isSet(100, 20));
        assertTrue(mp.isSet(100, 6));
        assertFalse(mp.isSet(100, 5));
        assertFalse(mp.isSet(50, 0));
        assertTrue(mp.isSet(291, 10));
    }

    @Test
    public void isSetIsFalseOutsideTheLand() {
        TerrainMask mp = land(fill(50), fill(0));
        assertTrue(mp.isSet(0, 49));
        assertFalse(mp.isSet(0, 50));
        assertFalse(mp.isSet(-1, 10));
        assertFalse(mp.isSet(10, -1));
        assertFalse(mp.isSet(292, 10));
        assertFalse(mp.isSet(293, 10));
    }

    @Test
    public void carveCircleClearsInsideTheEllipseAndKeepsItsEdge() {
        TerrainMask mp = land(fill(40), fill(0));
        // The horizontal radius is 10 and the vertical radius is 7, so 109 and 26 are cleared
        // while 110 and 27 survive. The point (108,25) gives (8/10)²+(5/7)²≈1.15, which is outside
        // the ellipse and therefore kept.
        mp.carveCircle(100, 20, 10, 7);
        assertFalse(mp.isSet(100, 20));
        assertFalse(mp.isSet(109, 20));
        assertTrue(mp.isSet(110, 20));
        assertFalse(mp.isSet(100, 26));
        assertTrue(mp.isSet(100, 27));
        assertTrue(mp.isSet(108, 25));
    }

    @Test
    public void findSurfaceYClimbsOutOfGroundAndFallsThroughAir() {
        int[] top = fill(20);
        int[] bottom = fill(0);
        top[10] = 0;
        top[30] = 30;
        bottom[30] = 10;
        TerrainMask mp = land(top, bottom);
        // From inside the ground or from the air above, the search lands on row 19. Column 10 has
        // no solid rows and yields 0. In column 30, starting at row 5 lies below the band of rows
        // 11 to 29 and falls to 0.
        assertEquals(19, mp.findSurfaceY(5, 3));
        assertEquals(19, mp.findSurfaceY(5, 50));
        assertEquals(0, mp.findSurfaceY(10, 50));
        assertEquals(29, mp.findSurfaceY(30, 50));
        assertEquals(0, mp.findSurfaceY(30, 5));
    }

    @Test
    public void slopeAngleComparesTheGroundTwoPixelsBehindTheFacing() {
        int[] top = fill(10);
        for (int x = 90; x < 292; x++) {
            top[x] = Math.min(30, 10 + (x - 90) / 2);
        }
        TerrainMask mp = land(top, fill(0));
        int y = mp.findSurfaceY(100, 50);
        // At x=100 the surface is row 14, while two pixels behind, at x=98, it is row 13. That is
        // a rise of 1 over 2, and the expected 27 matches atan(1/2)≈26.6°. Facing 0 looks at x=102
        // instead, which gives the mirrored sign.
        assertEquals(27, mp.slopeAngle(100, y, 1));
        assertEquals(-27, mp.slopeAngle(100, y, 0));
        assertEquals(0, mp.slopeAngle(50, mp.findSurfaceY(50, 50), 1));
    }
}
