package app.viewer;

import java.util.Comparator;

/**
 * Orders items newest first by their modification time.
 */
public final class ItemDateComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        b0.a_2 file1 = (b0.a_2) first;
        b0.a_2 file2 = (b0.a_2) second;
        // A larger i() sorts first. Comparing instead of subtracting avoids an overflowing int
        // result.
        if (file1.i() > file2.i()) {
            return -1;
        }
        if (file1.i() == file2.i()) {
            return 0;
        }
        return 1;
    }
}
