package app.screenshot.util;

import java.util.Locale;

/**
 * Human-readable times, sizes and bit rates for the viewer's video controls and info dialogs.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * A playback position in milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String format(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    public static String formatDuration(int millis) {
        return format(millis);
    }

    /**
     * Bytes in B, KB, MB or GB with one decimal above bytes: 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Bits per second in kbps or Mbps: 2500000 gives "2.5 Mbps".
     */
    public static String formatBitRate(long bitsPerSecond) {
        if (bitsPerSecond >= 1000000) {
            return String.format(Locale.US, "%.1f Mbps", bitsPerSecond / 1000000.0);
        }
        return String.format(Locale.US, "%d kbps", bitsPerSecond / 1000);
    }
}
