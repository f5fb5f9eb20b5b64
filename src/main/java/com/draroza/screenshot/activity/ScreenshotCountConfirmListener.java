package com.draroza.screenshot.activity;

import android.content.DialogInterface;

import app.screenshot.util.ScreenshotSettings;
import app.support.ActivityFinisher;

/**
 * "OK" of the 100-captures dialog: the dialog is not shown again, and the store page opens for a
 * rating.
 */
public final class ScreenshotCountConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ScreenshotCountConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScreenshotSettings.premiumFreeShown.setValue(true);
        ScreenshotSettings.appRatingDialogShown.setValue(true);
        ActivityFinisher.finishAndRate(activity);
    }
}
