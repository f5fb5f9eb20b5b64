/*
 * Deferred bitmap load for a row holder: when run, it shows the bitmap only if the holder's item
 * view is still tagged with the PhotoItem the load was scheduled for.
 */
package com.draroza.screenshot.activity;

public final class TaggedLoadRunnable implements Runnable {
  public final PhotoStripAdapter.PhotoItemHolder holder;
  public final PhotoItem expectedTag;
  public final PhotoStripAdapter adapter;
  public final int position;

  public TaggedLoadRunnable(final int position,
                            final PhotoItem expectedTag,
                            final PhotoStripAdapter.PhotoItemHolder holder,
                            final PhotoStripAdapter adapter) {
    this.holder = holder;
    this.expectedTag = expectedTag;
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void run() {
    // Reference comparison: if the holder was bound to a different item before this ran, its tag
    // differs and the load is dropped instead of drawing the wrong bitmap.
    if (holder.itemView.getTag() == expectedTag) {
      adapter.showBitmap(position, holder, expectedTag);
    }
  }
}
