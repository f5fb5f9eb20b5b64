/*
 * On dialog dismissal, starts screen capture with the stored request code and result intent,
 * unless a button handler has already raised the shared cancelled flag. It finishes the capture
 * activity in either case.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CaptureDismissListener implements DialogInterface.OnDismissListener {

    public final CaptureScreenActivity activity;
    public final AtomicBoolean cancelled;
    public final int requestCode;
    public final Intent intent;

    public CaptureDismissListener(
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
    public final void onDismiss(DialogInterface dialog) {
        CaptureScreenActivity activity = this.activity;
        // A button that takes its own path, such as CaptureOverlayClickListener, which starts
        // capture itself, raises the flag so capture is not started twice.
        if (!this.cancelled.get()) {
            activity.startCapture(this.requestCode, this.intent);
        }

        activity.finish();
    }
}
