package recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An adapter over a list whose rows can be moved (TouchCallback drags them).
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseHolder> {
    public final ArrayList<ListItem> items = new ArrayList<>();
    public final Object lock = new Object();

    /**
     * Moves the row at from to to, one step at a time, and tells the view.
     */
    public void move(int from, int to) {
        synchronized (lock) {
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
        }
        notifyItemMoved(from, to);
    }
}
