/*
 * Dialog button handler that first records the remove-ads prompt as shown and then starts
 * MainActivity's remove-ads flow.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import app.screenshot.util.ScreenshotSettings;

public final class RemoveAdsDialogClickListener implements DialogInterface.OnClickListener {

    public final MainActivity mainActivity;

    public RemoveAdsDialogClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Because the flag is saved before onClickRemoveAds runs, it stays set even if that call
        // throws.
        ScreenshotSettings.removeAdsDialogShown.setValue(true);
        mainActivity.onClickRemoveAds();
    }

}
