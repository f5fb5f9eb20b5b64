/*
 * Works out capture sizes that keep the real screen's aspect ratio for a chosen width.
 */
package app.capture;

import android.graphics.Point;

import app.support.ScreenUtils;
import app.util.AppUtils;

public final class ScaleUtils {
   /**
    * Candidate widths, largest first.
    */
   public static final int[] SIZES = new int[]{1440, 1080, 720, 540, 480, 360, 240};

   // Scales the screen height to the given width, rounded up to an even value.
   public static int heightFor(Point screenSize, int width) {
      // A width equal to the screen width returns the real height unchanged, even when that height
      // is odd.
      if (width == screenSize.x) {
         return screenSize.y;
      } else {
         // For a 1080×2340 screen at width 720, the ratio is about 2.1667 and the truncated
         // product gives 1560 (1559 would be bumped to 1560).
         int scaled = (int)((double)screenSize.y / (double)screenSize.x * (double)width);
         int height = scaled;
         if (scaled % 2 != 0) {
            height = scaled + 1;
         }

         return height;
      }
   }

   public static Point pointFor(int width) {
      Point screenSize = new Point();
      ScreenUtils.getRealScreenSize(AppUtils.getAppContext(), screenSize);
      // The real screen size is read fresh on each call, through the application context.
      return new Point(width, heightFor(screenSize, width));
   }
}
