/*
 * Builds human-readable diagnostics about the device's displays and disk space. describeDisplays
 * looks up the display service and its display list through reflection, then concatenates
 * describeDisplay's per-display text. printDiskInfo writes a one-line capacity summary for a path
 * to the given stream. Failures are swallowed and turned into fallback text rather than
 * propagated.
 */
package app.support;

import android.content.Context;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DisplayInfo
{
    public static final int ZERO = 0;

    static {
        new SparseArray<>();
        new SparseArray<>();
    }

    /**
     * Produces one entry per display, each field prefixed with the display id, for example
     * 0.height: 1920, 0.width: 1080, 0.rotation: ROTATION_90 followed by a newline; if getRotation
     * cannot be called reflectively, the entry ends at the comma after width with no rotation part
     * and no newline.
     */
    public static String describeDisplay(Display display)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        StringBuilder sb = new StringBuilder();
        sb.append(display.getDisplayId())
            .append(".height: ").append(display.getHeight())
            .append(", ")
            .append(display.getDisplayId())
            .append(".width: ").append(display.getWidth())
            .append(", ");

        StringBuilder sbRotation = new StringBuilder();
        try {
            Method getRotationMethod = display.getClass().getMethod("getRotation");
            int rotation = (Integer) getRotationMethod.invoke(display);
            sbRotation.append(display.getDisplayId()).append(".rotation: ");
            switch (rotation) {
            case Surface.ROTATION_0:
                sbRotation.append("ROTATION_0");
                break;
            case Surface.ROTATION_90:
                sbRotation.append("ROTATION_90");
                break;
            case Surface.ROTATION_180:
                sbRotation.append("ROTATION_180");
                break;
            case Surface.ROTATION_270:
                sbRotation.append("ROTATION_270");
                break;
            // Values outside the four Surface constants are printed as the raw number.
            default:
                sbRotation.append(rotation);
            }
            sbRotation.append('\n');
        }
        catch (SecurityException | NoSuchMethodException | IllegalArgumentException |
            IllegalAccessException | InvocationTargetException ignore) {}

        sb.append(sbRotation.toString());
        return sb.toString();
    }

    public static String describeDisplays(Context context)
    {
        Display[] displays = null;

        StringBuilder sb = new StringBuilder();
        try {
            try {
                // DISPLAY_SERVICE is read as a static field of the context's class, hence
                // get(null), and its value names the system service whose getDisplays result is
                // used.
                Field fieldDisplayService = context.getClass().getField("DISPLAY_SERVICE");
                Object displayService = context.getSystemService((String) fieldDisplayService.get(null));
                Method methodDisplays = displayService.getClass().getMethod("getDisplays");
                displays = (Display[]) methodDisplays.invoke(displayService);
            }
            catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException |
                NoSuchMethodException | InvocationTargetException e) {
            }

            // If the lookup failed, displays is null and the outer catch reports no information.
            for (Display display : displays)
                sb.append(describeDisplay(display));
        }
        catch (Exception ex) {
            return "No Infomation";
        }
        return sb.toString();
    }

    public static void printDiskInfo(String label, PrintStream outStream, File path)
    {
        try {
            if (path != null) {
                StatFs statFs = new StatFs(path.getPath());
                // Sizes are block counts times block size in bytes, divided by 1024 with integer
                // truncation; for example 4096-byte blocks with 1000 total and 250 available print
                // total 4000kB, used 3000kB, free 1000kB.
                long blockSize = statFs.getBlockSize();
                long totalBlocks = statFs.getBlockCount();
                long availableBlocks = statFs.getAvailableBlocks();
                outStream.println("[DiskInfo." + label + "]"
                        + " total: " + (totalBlocks * blockSize)/1024 + "kB"
                        + ", used: " + ((totalBlocks - availableBlocks) * blockSize)/1024 + "kB"
                        + ", free: " + (availableBlocks * blockSize)/1024 + "kB");
                return;
            }
            // A null path and a thrown exception print slightly different messages: the exception
            // form puts the label after the closing bracket.
            outStream.println("[DiskInfo." + label + "] No information");
        }
        catch (Exception e) {
            outStream.println("[DiskInfo] " + label + " No information");
        }
    }


}
