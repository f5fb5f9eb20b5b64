/*
 * Handles a tap on MainActivity's action-after-capture row. It opens a single-choice dialog of the
 * activity's option labels with the stored setting preselected. A pick saves the matching value to
 * ScreenshotSettings, updates the row's label, refreshes the rows tied to it and closes the
 * dialog.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.view.View;
import app.dialog2.DialogHelper;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

public final class ActionAfterCaptureClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;

    public ActionAfterCaptureClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = mainActivity;
        // indexOf maps the stored setting to its position in the option list, so the dialog opens
        // with the current choice checked.
        int selectedIndex = activity.actionAfterCaptureOptions.indexOf(ScreenshotSettings.actionAfterCapture.getValue());
        DialogHelper.showSingleChoiceDialog(
                activity.activity,
                activity.getString(2131886113),
                activity.actionAfterCaptureOptions.labels(),
                selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position, and the value, the label and the refresh
                        // all come from that one index, so the saved setting and the shown text
                        // agree.
                        ScreenshotSettings.actionAfterCapture.setValue(activity.actionAfterCaptureOptions.valueAt(which));
                        activity.actionAfterCaptureView.setValueText(activity.actionAfterCaptureOptions.labels()[which]);
                        activity.updateDependentVisibility(activity.actionAfterCaptureView);
                        dialog.dismiss();
                    }
                }
        );
        // The event is logged as soon as the dialog is opened, whether or not the user goes on to
        // pick an option.
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_action_after_capture");
    }

}
