/*
 * Provides lookups for the stitch screen's size-limit options, plus two string helpers, and acts
 * as the color-picker callback. The two switches must stay in step: option n's byte limit and
 * label describe the same size. A confirmed color choice is stored as the stitch background color.
 */
package app.capture;

import com.draroza.screenshot.activity.StitchActivity;

import app.dialog2.DialogHelper;
import app.screenshot.util.ScreenshotSettings;

public final class StitchHelper implements DialogHelper.ColorCallback {
   // Maps a size option (1..11) to its byte limit.
   public static int sizeLimitBytes(int option) {
      switch(option) {
      case 1:
         // Each limit is the label's megabytes times 1048576, e.g. 12 × 1048576 = 12582912. Option
         // 5 gives 3.5 × 1048576 = 3670016.
         return 12582912;
      case 2:
         return 8388608;
      case 3:
         return 5242880;
      case 4:
         return 4194304;
      case 5:
         return 3670016;
      case 6:
         return 3145728;
      case 7:
         return 2621440;
      case 8:
         return 2097152;
      case 9:
         return 1572864;
      case 10:
         return 1048576;
      case 11:
         return 524288;
      default:
         // Any option outside 1..11 throws a NullPointerException.
         throw null;
      }
   }

   // Display label for the same size options.
   public static String sizeLimitLabel(int option) {
      switch(option) {
      case 1:
         return "12 MB";
      case 2:
         return "8 MB";
      case 3:
         return "5 MB";
      case 4:
         return "4 MB";
      case 5:
         return "3.5 MB";
      case 6:
         return "3.0 MB";
      case 7:
         return "2.5 MB";
      case 8:
         return "2 MB";
      case 9:
         return "1.5 MB";
      case 10:
         return "1 MB";
      case 11:
         return "0.5 MB";
      default:
         // As with the byte limits, an out-of-range option throws a NullPointerException.
         throw null;
      }
   }

   public static int addLength(int base, String text) {
      // String.valueOf turns null into "null", so addLength(3, null) returns 7.
      return String.valueOf(text).length() + base;
   }

   public static void appendAll(StringBuilder builder, String first, String second, String third) {
      builder.append(first);
      builder.append(second);
      builder.append(third);
   }

   @Override
   public final void onColorSelected(int color, boolean confirmed) {
      int defaultIndex = StitchActivity.DEFAULT_INDEX;
      // An unconfirmed selection leaves the stored background color as it was.
      if (confirmed) {
         ScreenshotSettings.stitchBgColor.set(color);
      }

   }
}
