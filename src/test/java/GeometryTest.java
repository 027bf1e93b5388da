/*
 * Checks Geometry's integer trigonometry, its slope-to-angle conversion and its line walk against
 * fixed values. sin and cos return thousandths, so 500 stands for one half and 1000 for one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GeometryTest {
    @Test
    public void sinAndCosCoverEveryQuadrantAndFoldNegativeAngles() {
        assertEquals(500, Geometry.sin(30));
        assertEquals(500, Geometry.sin(150));
        assertEquals(-500, Geometry.sin(210));
        assertEquals(-500, Geometry.sin(330));
        // 390 and -30 show that angles outside 0..359 are folded back before the lookup.
        assertEquals(500, Geometry.sin(390));
        assertEquals(-500, Geometry.sin(-30));
        assertEquals(1000, Geometry.cos(0));
        assertEquals(500, Geometry.cos(60));
        assertEquals(-1000, Geometry.cos(180));
    }

    @Test
    public void angleFromSlopeSignsTheTableAngleAndCapsAtNinety() {
        // The first argument is the run and the second the rise: 1 over 2 gives 27 degrees. A zero
        // run gives 90 even with a negative rise, and a steep negative slope caps at -90.
        assertEquals(27, Geometry.angleFromSlope(2, 1));
        assertEquals(-27, Geometry.angleFromSlope(2, -1));
        assertEquals(45, Geometry.angleFromSlope(2, 2));
        assertEquals(0, Geometry.angleFromSlope(2, 0));
        assertEquals(90, Geometry.angleFromSlope(0, -5));
        assertEquals(-90, Geometry.angleFromSlope(1, -200));
    }

    /**
     * lineCells pads its array with nulls after the last cell, so the join stops at the first
     * null.
     */
    private static String cells(PlotPoint[] pp) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pp.length && pp[i] != null; i++) {
            sb.append(pp[i].x).append(',').append(pp[i].y).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void lineCellsWalksFromTheFirstPointAndEndsInNulls() {
        PlotPoint[] pp = Geometry.lineCells(0, 0, 3, 1);
        // A run of 3 over a rise of 1 steps x once per cell, and y steps up between x=1 and x=2.
        assertEquals("0,0 1,0 2,1 3,1", cells(pp));
        assertNull(pp[4]);
        // With the endpoints swapped, the walk passes the same cells in reverse, starting from the
        // first point given.
        assertEquals("3,1 2,1 1,0 0,0", cells(Geometry.lineCells(3, 1, 0, 0)));
        assertEquals("0,0 0,1 1,2 1,3 1,4", cells(Geometry.lineCells(0, 0, 1, 4)));
        assertEquals("0,3 1,2 2,1 3,0", cells(Geometry.lineCells(0, 3, 3, 0)));
        assertEquals("0,0 1,0 2,-1 3,-1", cells(Geometry.lineCells(0, 0, 3, -1)));
        assertEquals("0,0 0,1 -1,2 -1,3", cells(Geometry.lineCells(0, 0, -1, 3)));
        assertEquals("5,2 5,1 5,0", cells(Geometry.lineCells(5, 2, 5, 0)));
        assertEquals("2,2", cells(Geometry.lineCells(2, 2, 2, 2)));
    }
}
