package recycler;

import android.view.View;

/**
 * Makes the holder for a row view inflated from the view type's layout.
 */
public interface HolderFactory {
    BaseHolder<?> create(int viewType, View view);
}
