/*
 * Forwards a PopupWindow dismiss callback to PhotoViewerActivity.setSlideshow(false), using only
 * the activity passed in at construction.
 */
package com.draroza.screenshot.activity;

import android.widget.PopupWindow;

/**
 * Stops the slideshow however its full-window popup closes.
 */
public final class MenuDismissListener implements PopupWindow.OnDismissListener {
    public final PhotoViewerActivity activity;

    public MenuDismissListener(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        activity.setSlideshow(false);
    }
}
