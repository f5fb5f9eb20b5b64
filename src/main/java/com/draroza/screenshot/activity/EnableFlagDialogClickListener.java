package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import app.screenshot.util.ScreenshotSettings;

/**
 * Any button marks the app rating dialog as shown.
 */
public final class EnableFlagDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScreenshotSettings.appRatingDialogShown.setValue(true);
    }

}
