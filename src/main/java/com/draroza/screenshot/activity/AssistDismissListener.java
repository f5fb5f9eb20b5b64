/*
 * When the dialog is dismissed, cancels the pending dismiss runnable on the given handler and
 * finishes the assist screenshot activity.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.os.Handler;

public final class AssistDismissListener implements DialogInterface.OnDismissListener {

    public final Handler handler;
    public final Runnable dismissRunnable;
    public final AssistScreenshotActivity activity;

    public AssistDismissListener(Handler handler, Runnable dismissRunnable, AssistScreenshotActivity activity) {
        this.handler = handler;
        this.dismissRunnable = dismissRunnable;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Removing the callback first keeps the queued runnable from running after the dialog is
        // gone.
        this.handler.removeCallbacks(this.dismissRunnable);
        this.activity.finish();
    }
}
