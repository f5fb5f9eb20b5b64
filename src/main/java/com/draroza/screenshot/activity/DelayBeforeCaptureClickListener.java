/*
 * Handles a tap on MainActivity's delay-before-capture row by opening a single-choice dialog of
 * the delay options with the stored delay preselected. Picking an item updates the row's label,
 * saves the matching value to ScreenshotSettings and closes the dialog. An analytics event is
 * logged each time the dialog is opened.
 */
package com.draroza.screenshot.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import app.dialog2.DialogHelper;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

public final class DelayBeforeCaptureClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;

    public DelayBeforeCaptureClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = mainActivity;
        // The stored delay is mapped to its list position so the current choice appears checked.
        int selectedIndex = activity.delayBeforeCaptureOptions.indexOf(ScreenshotSettings.delayBeforeCapture.getValue());
        Context context = activity.activity;
        DialogHelper.showSingleChoiceDialog(
                context,
                context.getString(2131886273),
                activity.delayBeforeCaptureOptions.labels(),
                selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Label and stored value both come from the same index which, so the row
                        // text matches the setting; unlike the after-capture row, no other rows
                        // are refreshed.
                        activity.delayBeforeCaptureView.setValueText(activity.delayBeforeCaptureOptions.labels()[which]);
                        ScreenshotSettings.delayBeforeCapture.setValue(activity.delayBeforeCaptureOptions.valueAt(which));
                        dialog.dismiss();
                    }
                }
        );
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_delay_before_capture");
    }

}
