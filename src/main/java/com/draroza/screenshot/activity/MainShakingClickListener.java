/*
 * Toggles capture-by-shaking when its row is clicked. It flips the checkbox, stores the new state
 * and asks the bound overlay service to reapply its settings if it is connected. It then updates
 * the views that depend on this option and logs an analytics event.
 */
package com.draroza.screenshot.activity;

import android.view.View;

import com.draroza.screenshot.service.OverlayWindowService;

import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

public final class MainShakingClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainShakingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final MainActivity activity = this.activity;
        // The new state is computed from what the checkbox currently shows, so each click inverts
        // it.
        boolean newState = !activity.captureByShakingView.checkBoxView.isChecked();
        activity.captureByShakingView.setChecked(newState);

        ScreenshotSettings.captureByShaking.setValue(newState);
        OverlayWindowService overlayService = activity.overlayServiceBinder.service;
        // The service reference is null while the service is not bound; in that case only the
        // stored setting changes here.
        if (overlayService != null) {
            overlayService.applySettings();
        }

        activity.updateDependentVisibility(activity.captureByShakingView);
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_capture_by_shaking");
    }
}
