/*
 * Starts an ItemTouchHelper drag on a row as soon as its handle is touched, using the drag helper
 * of the panel that owns the holder.
 */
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
        // Only ACTION_DOWN starts the drag; returning false leaves the event unconsumed for the
        // view.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            holder.getOuter().dragHelper.startDrag(holder);
        }
        return false;
    }
}
