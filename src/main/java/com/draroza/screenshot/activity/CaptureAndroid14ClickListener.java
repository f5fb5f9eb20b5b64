/*
 * Handles the dialog button that sends the user to a help page about capturing on Android 14. It
 * raises the shared cancelled flag so that the paired dismiss listener skips starting capture. It
 * then hands a copy of the projection intent to the capture manager, refreshes its overlay, and
 * opens the page in a browser. If no app can view the page, it shows a toast instead.
 */
package com.draroza.screenshot.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draroza.screenshot.R;

import java.util.concurrent.atomic.AtomicBoolean;

import app.capture.CaptureManager;
import app.support.ToastUtils;

public final class CaptureAndroid14ClickListener implements DialogInterface.OnClickListener {

    public final CaptureScreenActivity activity;

    public final AtomicBoolean cancelled;
    public final Intent intent;

    public CaptureAndroid14ClickListener(
            CaptureScreenActivity activity, AtomicBoolean cancelled, Intent intent) {
        this.activity = activity;
        this.cancelled = cancelled;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CaptureScreenActivity activity = this.activity;
        // CaptureDismissListener reads this same flag and starts capture only while it is false,
        // and a button's click runs before the dialog's dismissal.
        this.cancelled.set(true);

        CaptureManager.getInstance(activity.activity).projectionIntent = (Intent) this.intent.clone();
        CaptureManager.getInstance(activity.activity).updateOverlay(true);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://support.example/2023/10/22/android-14-issue/"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException error) {
            // With no app able to handle ACTION_VIEW, startActivity throws, and the user sees a
            // toast instead of a crash.
            ToastUtils.showToastResource(R.string.toast_cannot_open_browser, false);
        }
    }
}
