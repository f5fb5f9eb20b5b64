/*
 * Reports a long press on a row's control to the owning panel's onItemLongClick listener, with the
 * row's adapter position and text.
 */
package app.picker2;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final OrderedListPanel.ItemViewHolder holder;

    public ItemLongClickListener(final OrderedListPanel.ItemViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final OrderedListPanel outer = holder.getOuter();
        if (outer.onItemLongClick != null) {
            outer.onItemLongClick.onItemAction(outer.adapter.positionOf(holder.item), holder.item.text);
        }
        // Returns true even when no listener is set, so the long press is always consumed.
        return true;
    }
}
