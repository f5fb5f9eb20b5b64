package com.draroza.screenshot.activity;

import android.view.View;

import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import com.draroza.screenshot.service.MyAccessibilityService;

/**
 * The capture-by-accessibility row: switches the setting; switching it on while the service is
 * not connected opens the accessibility settings, where the user turns the service on.
 */
public final class CaptureByAccessClickListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public CaptureByAccessClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        boolean enable = !ScreenshotSettings.captureByAccessibility.getValue();
        ScreenshotSettings.captureByAccessibility.setValue(enable);
        activity.refreshAccessibilityRow();
        if (enable && MyAccessibilityService.instance == null) {
            activity.enableAccessibilityService();
        }
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_capture_by_accessibility");
    }
}
