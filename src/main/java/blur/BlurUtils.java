/*
 * Builds a mosaic copy of a bitmap. All pixels are read into one array, which is walked in square
 * cells; each cell's channels are averaged, and that colour is written back over the cell before a
 * new ARGB_8888 bitmap is made.
 */
package blur;

import android.graphics.Bitmap;

/** The editor's mosaic: the picture in square cells of radius pixels, each one colour. */
public final class BlurUtils {
    private BlurUtils() {
    }

    /** Returns a new bitmap; each cell takes the average colour of its pixels. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A radius of zero or below still gives 1-pixel cells, so each pixel keeps its colour.
        int cell = Math.max(1, radius);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int top = 0; top < h; top += cell) {
            for (int left = 0; left < w; left += cell) {
                // Edge cells are clipped to the image: with width 10 and cell 4, the last column
                // of cells is only 2 pixels wide.
                int right = Math.min(w, left + cell);
                int bottom = Math.min(h, top + cell);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int p = pixels[y * w + x];
                        // The unsigned shift keeps alpha from sign-extending into a negative
                        // value.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                int n = (right - left) * (bottom - top);
                // Averages are truncated by integer division and packed back as ARGB.
                int color = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * w + x] = color;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
