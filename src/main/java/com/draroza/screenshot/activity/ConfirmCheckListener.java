/*
 * Applies a pending check state after the user confirms a dialog. The chosen value goes to both
 * the keep-folder checkbox and the hideImageAndroidGallery setting.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

import com.draroza.base.view.CommonSettingsView;

import app.screenshot.util.ScreenshotSettings;

public final class ConfirmCheckListener implements DialogInterface.OnClickListener {
    public final ManageFolderActivity activity;
    public final boolean checked;

    public ConfirmCheckListener(ManageFolderActivity activity, boolean checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is not read. The view and the setting are written together so that
        // they stay in step.
        CommonSettingsView view = activity.keepFolderView;
        boolean checkedState = this.checked;
        view.setChecked(checkedState);
        ScreenshotSettings.hideImageAndroidGallery.set(checkedState);
    }
}
