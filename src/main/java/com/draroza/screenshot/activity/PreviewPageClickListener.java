/*
 * On click, crops the current selection from this row's crop view and from the next row's view, if
 * there is one. Each non-null crop replaces that position's PhotoItem bitmap, marks the item
 * modified and runs the adapter's onChanged callback, so onChanged can run zero, one or two times
 * per click.
 */
package com.draroza.screenshot.activity;

import android.graphics.Bitmap;
import android.view.View;

public final class PreviewPageClickListener implements View.OnClickListener {
  public final PhotoStripAdapter.PhotoItemHolder holder;
  public final PhotoStripAdapter adapter;
  public final int position;

  public PreviewPageClickListener(final PhotoStripAdapter.PhotoItemHolder holder, final PhotoStripAdapter adapter, final int position) {
    this.holder = holder;
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClick(final View view) {
    final Bitmap bitmap1 = holder.getCropView().cropSelection();
    // A null crop leaves this item untouched and skips its onChanged call.
    if (bitmap1 != null) {
      final PhotoItem item1 = adapter.items.get(position);
      item1.setBitmap(bitmap1, false);
      item1.modified = true;
      adapter.onChanged.run();
    }

    // The factory may return null for position + 1, and then only the first row is handled.
    final CropOverlayView2 nextView = adapter.itemViewFactory.invoke(position + 1);
    final Bitmap bitmap2 = nextView != null ? nextView.cropSelection() : null;
    if (bitmap2 != null) {
      final PhotoItem item2 = adapter.items.get(position + 1);
      item2.setBitmap(bitmap2, false);
      item2.modified = true;
      adapter.onChanged.run();
    }
  }
}
