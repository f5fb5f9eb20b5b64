/*
 * Click handler that closes the viewer activity's fullscreenPopup and does nothing else.
 */
package com.draroza.screenshot.activity;

import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final PhotoViewerActivity activity;
    public DismissDialogClickListener(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.fullscreenPopup.dismiss();
    }
}
