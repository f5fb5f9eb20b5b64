/*
 * Slideshow-delay dialog handler: it closes the dialog first, then turns the chosen row index into
 * a delay through slideshowDelayOptions and stores it in ScreenshotSettings.slideshowDelay.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

import app.screenshot.util.ScreenshotSettings;

public final class PhotoViewerOptionClickListener implements DialogInterface.OnClickListener {
    public final PhotoViewerActivity activity;
    public PhotoViewerOptionClickListener(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        int delay = activity.slideshowDelayOptions.getValueAt(which);
        ScreenshotSettings.slideshowDelay.setValue(delay);
    }
}
