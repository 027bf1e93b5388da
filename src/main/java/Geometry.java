/**
 * Integer-only trigonometry and line rasterising. sin and cos fold any whole-degree angle into the
 * first quadrant of a 91-entry table. angleFromSlope scans a second table for the first entry
 * above a scaled rise over run. lineCells walks the longer axis of a segment with an integer error
 * term and returns cells ordered from the first endpoint to the second.
 */
public class Geometry {
    /**
     * Entry k is what sin returns for k degrees, for k from 0 to 90; the other quadrants reuse
     * these entries with a mirrored index and sign.
     */
    private static final int[] sinTable = {
        0,   17,  35,  52,  70,  87,  105, 122, 139, 156, 
        174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
        342, 358, 375, 391, 407, 423, 438, 454, 469, 485,
        500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 
        643, 656, 669, 682, 695, 707, 719, 731, 743, 755,
        766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
        866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 
        940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 
        985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000
    };

    /**
     * Ascending thresholds: a scaled slope below entry i but not below entry i - 1 maps to angle
     * i.
     */
    private static final int[] tanTable = {
        9,    26,   44,   61,   79,   96,   114,  132,  149,  167,  185,
        203,  222,  240,  259,  277,  296,  315,  335,  354,  374,  394, 
        414,  435,  456,  477,  499,  521,  543,  566,  589,  613,  637, 
        662,  687,  713,  740,  767,  795,  824,  854,  885,  916,  949,
        983,  1018, 1054, 1091, 1130,	1171, 1213, 1257, 1303, 1351, 1402,
        1455, 1511, 1570, 1632, 1698, 1767, 1842, 1921, 2006, 2097, 2194,
        2300, 2414, 2539, 2675, 2824, 2989, 3172, 3376, 3606, 3867, 4165,
        4511, 4915, 5396, 5976, 6691, 7596, 8777, 10385,12706,16350,22904,
        38188, 114589
	};
    
    public static int sin(int angle){
        // Negating and then adding half a turn keeps sin(-a) = -sin(a): -30 becomes 210, which
        // returns the negated entry 30.
        if(angle < 0){
            angle *= -1;
            angle += 180;
        }
        
        // The angle is non-negative here, so mod runs from 0 to 359; 150 reads entry 30 and 300
        // reads the negated entry 60.
        int mod = angle % 360;
        
        if(mod <= 90){
            return sinTable[mod];
        }else if(mod <= 180){
            return sinTable[180 - mod];
        }else if(mod <= 270){
            return -sinTable[mod - 180];
        }else if(mod <= 360){
            return -sinTable[360 - mod];
        }
        
        return 0;
    }
    
    public static int cos(int angle){
        return sin(angle + 90);
    }

    /**
     * A zero run counts as vertical and gives 90 whatever the sign of dy.
     */
    public static int angleFromSlope(int dx, int dy){
        if(dx == 0){
            return 90;
        }

        // The ratio is scaled by 1000 to match the integer table and truncates toward zero. With
        // dx 2 and dy 1 it is 500, which first falls below entry 27 (521), so the result is 27.
        // The sign is split off for the search and reapplied to the result.
        int slope = (dy * 1000) / dx;
        int sign = 1;

        if(slope < 0){
            slope *= -1;
            sign = -1;
        }

        for(int i = 0; i < 90; i++){            
            if(slope < tanTable[i]){
                return sign * i;
            }
        }

        return sign * 90;
    }

    
    public static int abs(int value){
        return value < 0 ? value * -1 : value;
    }

    /**
     * The array holds deltaX + deltaY + 1 slots, but the walk stores max(deltaX, deltaY) + 1
     * cells, so the tail stays null when both deltas are non-zero. For example, (0,0) to (4,2)
     * gives (0,0), (1,1), (2,1), (3,2), (4,2) and then two nulls.
     */
    public static PlotPoint[] lineCells(int x1, int y1, int x2, int y2){
        boolean done = false;
        
        int cellCount = 0;
        
        int deltaX = abs(x2 - x1);
        int deltaY = abs(y2 - y1);

        /* Find out how many cells it will take to represent this line */
        PlotPoint[] fastCells = new PlotPoint[deltaX + deltaY + 1];
                        
        if(deltaY <= deltaX) {
            int errorTerm, deltaErrorTerm, fastAxis, slowAxis, endSlowAxis, decrement;
            int slowAxisDelta;
                    
            // The walk always starts at the smaller x, and the list is reversed afterwards if that
            // was the second endpoint; slowAxisDelta keeps its sign to tell a rising line from a
            // falling one.
            if(x1 > x2) {
                fastAxis = x2;
                slowAxis = y2;
                endSlowAxis = x1;        
                slowAxisDelta = y1 - y2;
            } else {
                fastAxis = x1;
                slowAxis = y1;
                endSlowAxis = x2;
                slowAxisDelta = y2 - y1;
            }
            
            // A slow axis that counts down starts from the mirrored error term.
            errorTerm = slowAxisDelta < 0 ? 2*slowAxisDelta + deltaX : 2*slowAxisDelta - deltaX;
            // Flat steps add deltaErrorTerm, rising steps add decrement and falling steps add
            // fastAxisDecrement; for the example above the error goes 0, -4, 0, -4, 0.
            deltaErrorTerm = 2*slowAxisDelta;
            decrement = 2*(slowAxisDelta - deltaX);
            int fastAxisDecrement = 2*(slowAxisDelta + deltaX);
        
            // Each cell is recorded before the walk advances, so both endpoints are included.
            while(!done) {
                if(cellCount >= fastCells.length) {
                    done = true;
                    continue;
                }
                
                fastCells[cellCount] = new PlotPoint();
                fastCells[cellCount].x = fastAxis;
                fastCells[cellCount].y = slowAxis;
                cellCount++;
                
                if(fastAxis >= endSlowAxis) {
                    done = true;
                    continue;
                }
                
                ++fastAxis;
                // A non-negative error moves a rising line up a row; a falling or flat line stays
                // on its row and adds the non-positive deltaErrorTerm.
                if(errorTerm >= 0) {
                    if(slowAxisDelta <= 0) {
                        errorTerm += deltaErrorTerm;
                        continue;
                    }
                    ++slowAxis;
                    errorTerm += decrement;
                    continue;
                }
                
                // A negative error moves a falling line down a row; a rising line stays on its row
                // instead.
                if(slowAxisDelta >= 0) {
                    errorTerm += deltaErrorTerm;
                    continue;
                }
                
                --slowAxis;
                errorTerm += fastAxisDecrement;
            }
        } else {
            // The same walk with the axes swapped: y advances on every step and x sometimes moves.
            int errorTerm, deltaErrorTerm, fastAxis, slowAxis, endSlowAxis, decrement;
            int slowAxisDelta;

            if(y1 > y2) {
                fastAxis = y2;
                slowAxis = x2;
                endSlowAxis = y1;
                slowAxisDelta = x1 - x2;
            } else {
                fastAxis = y1;
                slowAxis = x1;
                endSlowAxis = y2;
                slowAxisDelta = x2 - x1;
            }
            
            errorTerm = slowAxisDelta < 0 ? 2*slowAxisDelta + deltaY : 2*slowAxisDelta - deltaY;
            deltaErrorTerm = 2*slowAxisDelta;
            decrement = 2*(slowAxisDelta - deltaY);
            int fastAxisDecrement = 2*(slowAxisDelta + deltaY);
            
            while(!done) {
                if(cellCount >= fastCells.length) {
                    done = true;
                    continue;
                }
                
                fastCells[cellCount] = new PlotPoint();
                fastCells[cellCount].x = slowAxis;
                fastCells[cellCount].y = fastAxis;
                cellCount++;
                
                if(fastAxis >= endSlowAxis) {
                    done = true;
                    continue;
                }
                
                ++fastAxis;
                if(errorTerm >= 0) {
                    if(slowAxisDelta <= 0) {
                        errorTerm += deltaErrorTerm;
                        continue;
                    }
                    
                    ++slowAxis;
                    errorTerm += decrement;
                    continue;
                }
                
                if(slowAxisDelta >= 0) {
                    errorTerm += deltaErrorTerm;
                    continue;
                }
                
                --slowAxis;
                errorTerm += fastAxisDecrement;
            }
        }
        
        /* Points were generated from the other end: reverse them */
        if(fastCells[0].x != x1 || fastCells[0].y != y1){          
            // Only the filled cells are swapped pairwise, so the trailing nulls stay at the end.
            int median = cellCount / 2;
            for(int i = 0; i < median; i++){
                int t1 = fastCells[i].x, t2 = fastCells[i].y;
                fastCells[i].x = fastCells[cellCount - i - 1].x;
                fastCells[i].y = fastCells[cellCount - i - 1].y;
                fastCells[cellCount - i - 1].x = t1;
                fastCells[cellCount - i - 1].y = t2;
            }
        }
        
        
        return fastCells;
    }
}
