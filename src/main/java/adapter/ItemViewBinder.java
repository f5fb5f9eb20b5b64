package adapter;

import android.view.LayoutInflater;
import android.view.View;

/** Makes the view of one list item and shows an item in it. */
public interface ItemViewBinder {

    View createView(LayoutInflater inflater);

    void bind(Object item);
}
