/*
 * Opens the folder management screen from the main settings and logs the save-folder analytics
 * event on each click.
 */
package com.draroza.screenshot.activity;

import android.content.Intent;
import android.view.View;

import app.screenshot.util.ScreenshotUtils;

public final class ManageFolderClickListener implements View.OnClickListener {

  public final MainActivity activity;

  public ManageFolderClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // The screen is started from MainActivity's activity, so no new-task flag is needed.
    activity.activity.startActivity(new Intent(activity.activity, ManageFolderActivity.class));
    ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_save_folder");
  }
}
