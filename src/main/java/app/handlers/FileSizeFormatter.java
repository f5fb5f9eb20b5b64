/*
 * Turns a byte count into a short readable string, using 1024-based units from B up to PB with at
 * most two decimals; negative counts give a fixed error text.
 */
package app.handlers;

import util.CloseableUtils;

import java.text.DecimalFormat;

public final class FileSizeFormatter {
    public static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static String formatSize(long size) {
        if (size < 0)
            return "Invalid size";

        if (size < 1024)
            return size + " B";

        double readableSize = size;

        int unitIndex = 0;

        // Divides by 1024 for each unit step and stops at PB, so 1536 gives 1.5 KB and
        // Long.MAX_VALUE gives 8192 PB.
        while (readableSize >= 1024 && unitIndex < UNITS.length - 1) {
            readableSize /= 1024;
            unitIndex++;
        }

        DecimalFormat formatter = new DecimalFormat("#.##");

        return CloseableUtils.concat(formatter.format(readableSize), " ", UNITS[unitIndex]);
    }
}
