/*
 * Destructible terrain of 292 by 50 pixels, kept both as an image and as a bitmask of solid pixels
 * packed eight columns per byte, with y counted up from the bottom. loadProfile builds both from a
 * tile and a column profile, carving updates both, and the surface and slope queries read only the
 * mask.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TerrainMask {
    public Image buffer;
    public Image tile;

    public Graphics bufferGraphics;
    public int color;
    public byte[][] mask;

    public TerrainMask(){
        buffer = Image.createImage(292,50);
        tile = null;
        bufferGraphics = buffer.getGraphics();
        mask = new byte[37][50];
    }

    /**
     * The tile must be set first, or this returns 0, and it is cleared after use. The profile
     * holds three colour bytes and then two bytes per column, so it needs at least 587 bytes.
     */
    public int loadProfile(byte[] profile){
        if(tile == null){
            return 0;
        }

        color =  (profile[2] & 0xFF) + ((profile[1] & 0xFF) << 8) + ((profile[0] & 0xFF) << 16);

        for(int i = 0; i < (292 / tile.getWidth()) + 1; i++){
            for(int j = 0; j < (50 / tile.getHeight()) + 1; j++){
                bufferGraphics.drawImage(tile, i * tile.getWidth(), j * tile.getHeight(), 20);
            }
        }

        tile = null;

        for(int i = 0; i < 292; i++){
            bufferGraphics.setColor(color);
            // Paints the colour above the first column byte and below the second, leaving the
            // tiled band between them visible.
            bufferGraphics.drawLine(i, 0, i, 50 - profile[3 + (i * 2)]);
            bufferGraphics.drawLine(i, 50 - profile[3 + (i * 2 ) + 1] + 1, i, 50);
        }

        for(int j = 0; j < 50; j++){
            byte mb = 0;
            int bc = 0;
            int i;

            for(i = 0; i < 292; i++){
                if(j < profile[3 + (i * 2)] && j > profile[3 + (i * 2 ) + 1]){
                    // Column i goes to byte i / 8, most significant bit first; the 292 columns
                    // leave four bits in the last byte, which is stored after the loop.
                    mb += 1 << (7 - bc);
                }
                bc++;

                if(bc == 8){
                    mask[i / 8][j] = mb;
                    mb = 0;
                    bc = 0;
                }
            }

            if(bc != 0){
                mask[i / 8][j] = mb;
            }
        }

        return 1;
    }

    public boolean isSet(int x, int y){
        if(y >= 50 || y < 0 || x < 0 || x > 292) return false;

        return (mask[x/8][y] & (1 << (7 - (x % 8))))  == (1 << (7 - (x % 8)));
    }

    public void clearPixel(int x, int y){
        if(y >= 50 || y < 0 || x < 0 || x > 292) return;

        bufferGraphics.setColor(color);
        bufferGraphics.drawLine(x, 50 - y, x, 50 - y);

        mask[x/8][y] &= ~(1 << (7 - (x % 8)));
    }

    public void carveCircle(int x, int y, int r1, int r2){
        for(int i = -r2; i <= r2; i++){
            for(int j = -r1; j <= r1; j++){
                // The ellipse test (j/r1)² + (i/r2)² < 1 is multiplied out to stay in integers.
                if(r1*r1* i*i + r2*r2* j*j < r1*r1*r2*r2){
                    clearPixel(x+j, y+i);
                }
            }
        }
    }

    /**
     * Inside solid ground this climbs to the top of that run; in open space it drops to the first
     * solid pixel, or to 0.
     */
    public int findSurfaceY(int x, int y){
        int iy = y;

        if(this.isSet(x,y)){
            while(iy < 50 && this.isSet(x,iy)){
                iy++;
            }
            iy--;
        }else{
            while(iy > 0 && !this.isSet(x,iy)){
                iy--;
            }
        }

        return iy;
    }

    public int slopeAngle(int x, int y, int dir){
        int incr = 2;

        return Geometry.angleFromSlope(incr, findSurfaceY(x,y) - findSurfaceY(x - incr * (dir == 0 ? -1: 1),y));
    }
}
