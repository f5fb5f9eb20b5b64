/*
 * Keeps a growing list of items for an AdapterView, with each row's view made and filled by a
 * binder from the factory. getView creates a binder and its view only when no recycled view is
 * passed in. It keeps the binder in the view's tag, and every call then binds the item at that
 * position. addItems appends and tells observers to refresh.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items whose views the factory's binders make and fill.
 */
public class ItemAdapter<T> extends BaseAdapter {

    public final ArrayList<T> items = new ArrayList<>();
    public final LayoutInflater inflater;
    public final ItemViewFactory<T> factory;

    public ItemAdapter(Context context, ItemViewFactory<T> factory) {
        this.inflater = LayoutInflater.from(context);
        this.factory = factory;
    }

    public void addItems(List<? extends T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewBinder binder;
        if (convertView == null) {
            binder = factory.createBinder();
            convertView = binder.createView(inflater);
            // Storing the binder in the tag lets the else branch get it back when this view is
            // recycled.
            convertView.setTag(binder);
        } else {
            binder = (ItemViewBinder) convertView.getTag();
        }
        binder.bind(items.get(position));
        return convertView;
    }
}
