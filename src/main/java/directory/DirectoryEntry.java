/*
 * Lists one directory in a ListView and moves the browser on a tap. The constructor builds the
 * view, registers itself for clicks and fills the list through refresh(). children keeps the files
 * in row order, shifted down one row when ".." is shown. A tap hands a path to
 * DirectoryBrowser.showDirectory, which replaces this entry with a new one.
 */
package directory;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list of one directory: its subdirectories as the browser's filter and comparator choose,
 * after a ".." row when it may go up. A tap opens the directory tapped.
 */
public final class DirectoryEntry implements AdapterView.OnItemClickListener {

    public static final String PARENT = "..";

    public final DirectoryBrowser browser;
    public final String path;
    public final boolean showParent;
    public final ListView view;
    public final ArrayList<File> children = new ArrayList<>();

    public DirectoryEntry(DirectoryBrowser browser, String path, boolean showParent) {
        this.browser = browser;
        this.path = path;
        this.showParent = showParent;
        this.view = new ListView(browser.container.getContext());
        view.setOnItemClickListener(this);
        // Runs last, because refresh() sets the adapter on the view made above.
        refresh();
    }

    /** Reads the directory again. */
    @SuppressWarnings("unchecked")
    public void refresh() {
        children.clear();
        // listFiles gives null when the path cannot be listed; the list then holds only ".." if it
        // is shown.
        File[] files = new File(path).listFiles(browser.filter);
        if (files != null) {
            children.addAll(Arrays.asList(files));
            // Without a comparator the rows keep whatever order listFiles returns.
            if (browser.comparator != null) {
                children.sort(browser.comparator);
            }
        }
        ArrayList<String> names = new ArrayList<>();
        if (showParent) {
            names.add(PARENT);
        }
        for (File file : children) {
            names.add(file.getName());
        }
        view.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        if (showParent && position == 0) {
            String up = new File(path).getParent();
            // Going up to the root hides "..": from rootPath/DCIM, up equals rootPath, so
            // showParent is false.
            browser.showDirectory(up, !up.equals(browser.rootPath));
        } else {
            // With ".." in row 0, row 3 maps to children.get(2).
            File child = children.get(showParent ? position - 1 : position);
            browser.showDirectory(child.getAbsolutePath(), true);
        }
    }
}
