/*
 * Flips the show-overlay-icon setting from the row's checkbox, then shows or hides the icon on the
 * bound overlay service to match. It also updates the visibility of dependent rows and logs the
 * change.
 */
package com.draroza.screenshot.activity;

import android.view.View;

import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

import com.draroza.screenshot.service.OverlayWindowService;

public final class OverlayIconToggleListener implements View.OnClickListener {

  public final MainActivity activity;

  public OverlayIconToggleListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // The new state is the inverse of the checkbox, read before setChecked changes it.
    final boolean checked = !activity.showOverlayIconView.checkBoxView.isChecked();
    activity.showOverlayIconView.setChecked(checked);
    ScreenshotSettings.showOverlayIcon.setValue(checked);
    OverlayWindowService service = activity.overlayServiceBinder.service;
    if (service != null) {
      if (checked) {
        service.showOverlay(true);
      } else {
        service.hideOverlay();
      }
    }

    // Visibility is re-checked for both the show row and the lock row after the new value is
    // stored.
    activity.updateDependentVisibility(activity.showOverlayIconView);
    activity.updateDependentVisibility(activity.lockOverlayIconView);

    ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_overlay_icon_show");
  }
}
