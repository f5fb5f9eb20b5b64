/*
 * Click handler that puts the clicked strip item into cut mode and also opens the cutter of the
 * item at the next position, but only when that neighbour has a view and is not busy. The
 * neighbour shows just its cancel button, while the clicked item also shows its cut button.
 */
package com.draroza.screenshot.activity;

import android.view.View;

public final class NextStepClickListener implements View.OnClickListener {
    public final PhotoStripAdapter.PhotoItemHolder holder;
    public final PhotoStripAdapter owner;
    public final int position;

    public NextStepClickListener(PhotoStripAdapter.PhotoItemHolder holder, PhotoStripAdapter owner, int position) {
        this.holder = holder;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        PhotoStripAdapter.PhotoItemHolder holder2 = holder;
        // Puts this item into cut mode: hides the guide, shows the cut and cancel buttons, and
        // opens the cutter.
        holder2.getCropView().getGuideButton().setVisibility(View.GONE);
        holder2.getCropView().getCutButton().setVisibility(View.VISIBLE);
        holder2.getCropView().getCancelButton().setVisibility(View.VISIBLE);
        holder2.getCropView().showCutter();
        PhotoStripAdapter owner2 = owner;
        // The neighbour is looked up by adapter position plus one, for example position 2 leads to
        // item 3.
        int pos = position + 1;

        CropOverlayView2 itemView = owner2.itemViewFactory.invoke(pos);
        // The factory can return null for that position, and a busy neighbour is left untouched.
        if (itemView != null && !itemView.busy) {
            itemView.getGuideButton().setVisibility(View.GONE);
            itemView.getCutButton().setVisibility(View.GONE);
            itemView.getCancelButton().setVisibility(View.VISIBLE);
            itemView.showCutter();
        }
    }
}
