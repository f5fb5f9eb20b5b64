package app.picker2;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

public final class DragTouchListener implements View.OnTouchListener {
    public final OrderedListPanel.ItemViewHolder holder;
    public DragTouchListener(final OrderedListPanel.ItemViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Only ACTION_DOWN can start a drag. The listener returns false, so the handle does not
        // consume the event.
        if (motionEvent.getActionMasked() == 0) {
            final ItemTouchHelper dragHelper = holder.getOuter().dragHelper;
            final View recyclerView = dragHelper.r;
            final ItemTouchHelper.SimpleCallback callback = (ItemTouchHelper.SimpleCallback) dragHelper.m;
            final int swipeDirs = callback.d;
            final int dragDirs = callback.e;
            // start a drag only when the movement flags allow dragging
            if ((ItemTouchHelper.Callback.b(dragDirs << 16 | (swipeDirs << 8 | (swipeDirs | dragDirs)), recyclerView.getLayoutDirection()) & 0xFF0000) != 0
                    && holder.itemView.getParent() == dragHelper.r) {
                // The previous tracker is recycled before a new one is obtained, so pooled
                // trackers aren't leaked.
                if (dragHelper.t != null) {
                    dragHelper.t.recycle();
                }
                dragHelper.t = VelocityTracker.obtain();
                dragHelper.i = 0.0f;
                dragHelper.h = 0.0f;
                dragHelper.o(holder, 2);
            }
        }
        return false;
    }
}
