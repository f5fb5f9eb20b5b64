package directory;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Shows one directory at a time in its container, starting from one of the storage roots
 * (the shared storage first, then removable cards).
 */
public final class DirectoryBrowser {

    public final FrameLayout container;
    public final File[] roots;
    public FileFilter filter;
    public Comparator comparator;
    public String rootPath;
    public DirectoryEntry current;

    public DirectoryBrowser(FrameLayout container) {
        this.container = container;
        this.roots = storageRoots(container.getContext());
    }

    /** Shows path; with showParent the list starts with a row that goes one level up. */
    public void showDirectory(String path, boolean showParent) {
        current = new DirectoryEntry(this, path, showParent);
        container.removeAllViews();
        container.addView(current.view);
    }

    /** The volume of each app-specific external directory, e.g. /storage/emulated/0. */
    static File[] storageRoots(Context context) {
        ArrayList<File> roots = new ArrayList<>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int android = path.indexOf("/Android/data/");
            roots.add(android > 0 ? new File(path.substring(0, android)) : dir);
        }
        return roots.toArray(new File[0]);
    }
}
