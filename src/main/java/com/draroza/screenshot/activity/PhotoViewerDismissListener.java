package com.draroza.screenshot.activity;

import android.widget.PopupWindow;

/**
 * Leaves full screen whenever the full-screen back popup is dismissed.
 */
public final class PhotoViewerDismissListener implements PopupWindow.OnDismissListener {
    public final PhotoViewerActivity activity;

    public PhotoViewerDismissListener(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        activity.setFullscreen(false);
    }
}
