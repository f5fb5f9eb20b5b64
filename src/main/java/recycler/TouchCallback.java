/*
 * Rows can be dragged up or down but not swiped. Long-press dragging is off, so a drag begins only
 * when something calls ItemTouchHelper.startDrag.
 */
package recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets rows be dragged up and down to a new place; no swipe.
 */
public class TouchCallback extends ItemTouchHelper.SimpleCallback {
    public final BaseListAdapter adapter;

    public TouchCallback(BaseListAdapter adapter) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Each time the dragged row passes another, the adapter swaps the rows step by step and
        // notifies the move; returning true lets the drag continue.
        adapter.move(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
