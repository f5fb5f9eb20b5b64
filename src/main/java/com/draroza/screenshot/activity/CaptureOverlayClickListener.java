/*
 * Handles the dialog button that goes ahead with capture. It records that the Android 14 security
 * notice has been shown, then starts capture directly with the stored request code and intent.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import app.screenshot.util.ScreenshotSettings;

public final class CaptureOverlayClickListener implements DialogInterface.OnClickListener {

    public final CaptureScreenActivity activity;
    public final AtomicBoolean cancelled;
    public final int requestCode;
    public final Intent intent;

    public CaptureOverlayClickListener(
            CaptureScreenActivity activity,
            AtomicBoolean cancelled,
            int requestCode,
            Intent intent) {
        this.activity = activity;
        this.cancelled = cancelled;
        this.requestCode = requestCode;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CaptureScreenActivity activity = this.activity;
        // Raising the shared flag first makes CaptureDismissListener skip its own startCapture
        // call when the dialog then closes, so capture starts only once.
        this.cancelled.set(true);

        ScreenshotSettings.android14SecurityPolicyShown.setValue(true);
        activity.startCapture(this.requestCode, this.intent);
    }
}
