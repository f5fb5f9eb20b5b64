/*
 * Runs one UI action on the object it was built with, chosen by kind: switching video controls to
 * progress, showing the photo viewer's ad and preparing an app-open ad, or showing a folder
 * picker's native ad. By default it sets a fingerprint callback's status text and icon from
 * resources.
 */
package app.viewer;

import android.view.View;
import android.widget.TextView;

import com.draroza.screenshot.activity.PhotoViewerActivity;
import com.draroza.screenshot.activity.SelectFolderActivity;

import app.ads.AppOpenAdGate;
import app.fingerprint.FingerprintAuthCallback;

/**
 * Runnable shared by several call sites; the kind selects which action runs.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    /**
     * Cast differently in each branch, so its type must match the kind or run() throws
     * ClassCastException.
     */
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((VideoControls) this.target).switchToProgress();
                return;
            // No caller makes kinds 1 and 2; they would take the default branch below.
            case 3:
                PhotoViewerActivity activity = (PhotoViewerActivity) this.target;
                activity.fullscreenController.showAd(true);
                // The viewer's own ad is shown first, and then the app-open ad is prepared for the
                // same activity.
                AppOpenAdGate.prepareAppOpenAd(activity);
                return;
            case 4:
                ((SelectFolderActivity.FolderPickerFragment) this.target).nativeAdHolder.showAd(true);
                return;
            default:
                FingerprintAuthCallback holder = (FingerprintAuthCallback) this.target;
                TextView view = holder.getStatusText();
                // The text is resolved through the status view's own resources, so no separate
                // context is needed.
                view.setText(view.getResources().getString(2131886362));
                holder.getIcon().setImageResource(2131231003);
                return;
        }
    }
}
