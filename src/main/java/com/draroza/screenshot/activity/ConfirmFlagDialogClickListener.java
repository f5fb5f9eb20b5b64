/*
 * Dialog button handler that sets ScreenshotSettings.premiumFreeShown to true, whichever button
 * index it receives.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import app.screenshot.util.ScreenshotSettings;

public final class ConfirmFlagDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScreenshotSettings.premiumFreeShown.setValue(true);
    }
}
