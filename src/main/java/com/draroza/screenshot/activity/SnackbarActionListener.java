/*
 * Handles a tap on a snackbar action by calling the activity's undoDelete, then dismissing the
 * snackbar passed in and logging the event with the application context.
 */
package com.draroza.screenshot.activity;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.screenshot.util.ScreenshotUtils;

public final class SnackbarActionListener implements View.OnClickListener {
    public final PhotoViewerActivity activity;
    public final Snackbar snackbar;

    public SnackbarActionListener(PhotoViewerActivity activity, Snackbar snackbar) {
        this.activity = activity;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View v) {
        activity.undoDelete();
        snackbar.dismiss();
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "viewer_snackbar");
    }
}
