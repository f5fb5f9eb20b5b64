package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a PickerAdapter row; bind shows the item.
 */
public abstract class BaseHolder<T extends ListItem> extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
