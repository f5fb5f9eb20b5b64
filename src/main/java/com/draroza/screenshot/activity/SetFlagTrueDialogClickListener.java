/*
 * Dialog button handler that only sets ScreenshotSettings.removeAdsDialogShown to true. It marks
 * the remove-ads prompt as seen without starting the remove-ads flow.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import app.screenshot.util.ScreenshotSettings;

public final class SetFlagTrueDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScreenshotSettings.removeAdsDialogShown.setValue(true);
    }
}
