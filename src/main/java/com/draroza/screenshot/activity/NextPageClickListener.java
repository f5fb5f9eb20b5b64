/*
 * On click, shows the crop guide on this row's crop view and also on the view for the next
 * position, if the adapter's factory returns one.
 */
package com.draroza.screenshot.activity;

import android.view.View;

public final class NextPageClickListener implements View.OnClickListener {
  public final PhotoStripAdapter.PhotoItemHolder holder;
  public final PhotoStripAdapter adapter;
  public final int position;

  public NextPageClickListener(final PhotoStripAdapter.PhotoItemHolder holder, final PhotoStripAdapter adapter, final int position) {
    this.holder = holder;
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClick(final View view) {
    holder.getCropView().showGuide();
    final CropOverlayView2 nextView = adapter.itemViewFactory.invoke(position + 1);
    // invoke(position + 1) can return null, and in that case only the current row shows its guide.
    if (nextView != null) {
      nextView.showGuide();
    }
  }
}
