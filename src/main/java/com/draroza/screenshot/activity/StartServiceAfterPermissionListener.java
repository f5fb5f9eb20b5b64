/*
 * Handles OK on the permission notice dialog. It records that the notice was shown, then clicks
 * the start-service row again so that the normal start path runs without the notice.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

import app.screenshot.util.ScreenshotSettings;

public final class StartServiceAfterPermissionListener implements DialogInterface.OnClickListener {

  public final MainActivity activity;

  public StartServiceAfterPermissionListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ScreenshotSettings.shownPermissionNotice.setValue(true);
    activity.startServiceView.performClick();
  }
}
