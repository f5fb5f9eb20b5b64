package app.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.support.ImageUtils;
import app.util.AppUtils;

/**
 * Pages of the viewer: a PhotoFragment for an image, a VideoFragment for a video, each given its
 * path as the "path" argument. The screen edits items and then calls notifyDataSetChanged; pages
 * whose path moved or went away are rebuilt. fragments holds the live page of each path. A page
 * is also found by the file path its content URI stood for when the page was built.
 */
public class PhotoPagerAdapter<T extends PhotoPagerAdapter.PageItem> extends FragmentStatePagerAdapter {

    public interface PageItem {
        String getPath();

        boolean isVideo();
    }

    public final ArrayList<T> items = new ArrayList<>();
    public final HashMap<String, Fragment> fragments = new HashMap<>();
    private final HashMap<Object, Integer> positions = new HashMap<>();
    /** The file each content URI page showed when it was built: a rename reports file paths. */
    private final HashMap<String, String> filePaths = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public final String getPath(int position) {
        if (position < 0 || position >= items.size()) {
            return "";
        }
        return items.get(position).getPath();
    }

    public final int indexOf(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getPath(), path)) {
                return i;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (path != null && path.equals(filePaths.get(items.get(i).getPath()))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        T item = items.get(position);
        if (item.getPath().contains("://")) {
            filePaths.put(item.getPath(), ImageUtils.getPathFromUri(AppUtils.getAppContext(), Uri.parse(item.getPath())));
        }
        Fragment fragment = item.isVideo() ? new VideoFragment() : new PhotoFragment();
        Bundle arguments = new Bundle();
        arguments.putString("path", item.getPath());
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A page keeps its place only while the item at that place still has its path; any other page
     * is rebuilt, since FragmentStatePagerAdapter keeps its pages by position.
     */
    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        String path = fragment.getArguments() != null ? fragment.getArguments().getString("path") : null;
        Integer position = positions.get(object);
        if (position != null && TextUtils.equals(getPath(position), path)) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(getPath(position), fragment);
        positions.put(fragment, position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.values().remove(object);
        positions.remove(object);
        super.destroyItem(container, position, object);
    }
}
