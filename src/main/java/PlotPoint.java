/**
 * One cell of a line walked by Geometry.lineCells.
 */
public class PlotPoint {
    public int x;
    public int y;
}
