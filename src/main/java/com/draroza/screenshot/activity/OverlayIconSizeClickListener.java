/*
 * Shows the overlay icon size choices held by MainActivity.iconSizeOptions, with the stored size
 * preselected. A choice stores the option's value, shows its label and, when the overlay service
 * is bound, clears the paused flag and refreshes the overlay. Each click logs an analytics event.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.view.View;

import com.draroza.screenshot.R;
import com.draroza.screenshot.service.OverlayWindowService;

import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.dialog2.DialogHelper;

public final class OverlayIconSizeClickListener implements View.OnClickListener {

  public final MainActivity activity;

  public OverlayIconSizeClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // The position, the labels and valueAt all come from iconSizeOptions, so the index that is
    // picked maps back to the matching stored value.
    int position = activity.iconSizeOptions.indexOf(ScreenshotSettings.iconSizeType.getValue());
    DialogHelper.showSingleChoiceDialog(activity.activity,
            activity.getString(R.string.dialog_settings_overlay_icon_size),
            activity.iconSizeOptions.labels(), position, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                ScreenshotSettings.iconSizeType.setValue(activity.iconSizeOptions.valueAt(which));
                activity.overlayIconSizeView.setValueText(activity.iconSizeOptions.labels()[which]);

                OverlayWindowService service = activity.overlayServiceBinder.service;
                // Only a bound service is refreshed; otherwise only the setting and the label
                // change.
                if (service != null) {
                  ScreenshotSettings.overlayPaused.setValue(false);
                  service.refreshOverlay();
                }
                dialog.dismiss();
              }
            });

    ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_overlay_icon_size");
  }
}
