/*
 * Closes the viewer activity's slideshow popup on a click, reading the popup from the activity at
 * click time.
 */
package com.draroza.screenshot.activity;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final PhotoViewerActivity activity;

    public DismissDialogListener(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.slideshowPopup.dismiss();
    }
}
