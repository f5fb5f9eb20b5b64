/*
 * Lets the user pick the overlay icon opacity from fixed percentages. A choice stores the number,
 * updates the row label and, when the overlay service is bound, clears the paused flag and
 * refreshes the overlay. Opening the dialog logs an analytics event.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.view.View;

import com.draroza.screenshot.R;
import com.draroza.screenshot.service.OverlayWindowService;

import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.dialog2.DialogHelper;

public final class OverlayIconAlphaClickListener implements View.OnClickListener {

  public final MainActivity activity;

  public OverlayIconAlphaClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    final String[] values = new String[]{
            "100%", "90%", "80%", "70%", "60%", "50%", "40%", "30%", "20%", "15%"
    };

    // The preselection matches the stored number as a prefix of each label, for example 50 matches
    // "50%" at index 5. A value missing from the list leaves -1, so no option is checked.
    int position = -1;
    String currentValue = String.valueOf(ScreenshotSettings.iconAlpha.getValue());
    for (int i = 0; i < values.length; i++) {
      if (values[i].startsWith(currentValue)) {
        position = i;
        break;
      }
    }

    DialogHelper.showSingleChoiceDialog(activity.activity,
            activity.getString(R.string.dialog_settings_overlay_icon_alpha),
            values, position, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                String selectedValue = values[which];
                // Dropping the trailing percent sign leaves the number, for example "70%" becomes
                // 70, which is then stored.
                selectedValue = selectedValue.substring(0, (selectedValue.length() - 1));
                int alphaValue = Integer.valueOf(selectedValue);
                ScreenshotSettings.iconAlpha.setValue(alphaValue);

                activity.overlayIconAlphaView.setValueText(selectedValue + "%");

                OverlayWindowService service = activity.overlayServiceBinder.service;
                // Only a live service is redrawn with the new opacity; without one, just the
                // setting and the label change.
                if (service != null) {
                  ScreenshotSettings.overlayPaused.setValue(false);
                  service.refreshOverlay();
                }
                dialog.dismiss();
              }
            });

    ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_overlay_icon_alpha");
  }
}
