/*
 * Applies a choice from the main screen's append-app-id list. It closes the choice dialog, shows
 * the picked label and stores the chosen index as the setting. For any choice other than the
 * first, while the accessibility service is not running, it then asks the user to grant
 * accessibility permission.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.draroza.screenshot.R;
import com.draroza.screenshot.service.MyAccessibilityService;

import app.screenshot.util.ScreenshotSettings;

public final class MainAppIdClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public MainAppIdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MainActivity activity = this.activity;
        dialog.dismiss();

        activity.appendAppIdTofFilenameView.setValueText(
                activity.appendAppIdChoices.getLabels()[which]);
        ScreenshotSettings.appendAppIdToFilenameFlag.setValue(which);

        // Index 0 needs no service. The approve button goes through MainDialogClickListener with
        // code 1, which calls enableAccessibilityService, and the later button just closes the
        // prompt.
        if (which > 0 && MyAccessibilityService.instance == null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.title_screenshot_activity_mode)
                    .setMessage(R.string.dialog_need_accessibility_permission)
                    .setNegativeButton(R.string.label_later_in_settings, null)
                    .setPositiveButton(R.string.label_approve,
                            new MainDialogClickListener(activity, 1)).show();
        }
    }
}
