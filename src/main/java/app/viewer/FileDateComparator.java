/*
 * Comparator that sorts File objects newest first by lastModified(); equal times give 0, and
 * objects that are not files throw ClassCastException.
 */
package app.viewer;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first by last modification time.
 */
public final class FileDateComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        File file1 = (File) first;
        File file2 = (File) second;
        // Example: times 200 and 100 give -1, so the newer file is placed before the older one.
        if (file1.lastModified() > file2.lastModified()) {
            return -1;
        }
        if (file1.lastModified() == file2.lastModified()) {
            return 0;
        }
        return 1;
    }
}
