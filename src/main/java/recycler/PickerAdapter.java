/*
 * Rows come from the inherited items list, which is written only under lock. Each item's layout id
 * doubles as its view type, so onCreateViewHolder inflates that id and the factory chooses the
 * holder for it. With notifyOnChange false, a caller can batch add, addAll and clear and then
 * notify the view itself.
 */
package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Objects;

/**
 * List adapter whose rows inflate their item's layout and bind through the factory's holders.
 * With notifyOnChange set, add and clear redraw the list at once.
 */
public class PickerAdapter extends BaseListAdapter {
    public final HolderFactory factory;
    public boolean notifyOnChange = true;

    public PickerAdapter(HolderFactory factory) {
        this.factory = factory;
    }

    public final void add(ListItem item) {
        synchronized (lock) {
            items.add(item);
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public final void addItem(ListItem item) {
        add(item);
    }

    public final void addAll(Collection<? extends ListItem> list) {
        synchronized (lock) {
            items.addAll(list);
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public final void clear() {
        synchronized (lock) {
            items.clear();
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public final ListItem getItem(int position) {
        return items.get(position);
    }

    public final ListItem itemAt(int position) {
        return getItem(position);
    }

    public final int positionOf(ListItem item) {
        return items.indexOf(item);
    }

    /**
     * The first row that is key or whose getKey() equals key; -1 when none.
     */
    public final int indexOf(Object key) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            // The item itself matches, and so does an item whose getKey equals a non-null key:
            // "a.png" finds a row whose getKey returns "a.png". A null key is never compared with
            // getKey, so rows that keep the default null key are not matched that way.
            if (item.equals(key) || (key != null && Objects.equals(key, item.getKey()))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Because the view type is the layout id, onCreateViewHolder receives a layout resource to
        // inflate.
        return items.get(position).getLayoutId();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // The factory gets the same layout id, so it can tell which holder fits the inflated view.
        return factory.create(viewType, view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // The holder is raw, so it must accept the item type bound to its layout.
        holder.bind(items.get(position));
    }
}
