/*
 * Click handler for MainActivity's vibrate-when-capture row that flips the checkbox, saves the new
 * state to ScreenshotSettings and logs an analytics event.
 */
package com.draroza.screenshot.activity;

import android.view.View;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

public final class VibrateWhenCaptureClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;

    public VibrateWhenCaptureClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = mainActivity;
        // The new value comes from the checkbox rather than the stored setting, so the toggle
        // follows what the user sees; a checked box gives false.
        boolean newValue = !activity.vibrateWhenCaptureView.checkBoxView.isChecked();
        activity.vibrateWhenCaptureView.setChecked(newValue);
        ScreenshotSettings.vibrateWhenCapture.setValue(newValue);
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_vibrate_when_capture");
    }

}
