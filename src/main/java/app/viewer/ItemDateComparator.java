package app.viewer;

import androidx.documentfile.provider.DocumentFile;

import java.util.Comparator;

/**
 * Orders items newest first by their modification time.
 */
public final class ItemDateComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        DocumentFile file1 = (DocumentFile) first;
        DocumentFile file2 = (DocumentFile) second;
        // A larger lastModified() sorts first. Comparing instead of subtracting avoids an overflowing int
        // result.
        if (file1.lastModified() > file2.lastModified()) {
            return -1;
        }
        if (file1.lastModified() == file2.lastModified()) {
            return 0;
        }
        return 1;
    }
}
