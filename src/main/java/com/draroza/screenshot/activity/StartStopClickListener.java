/*
 * Toggles the capture service from the main screen's start button. When the overlay service
 * reports that it is running, the service matching AppFlags.useOverlayService is stopped, the
 * button is updated and the user's start choice is cleared. Otherwise the first start shows a
 * permission notice, whose OK marks it shown and clicks the button again. Later starts request
 * permissions and log the event.
 */
package com.draroza.screenshot.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.draroza.screenshot.R;
import com.draroza.screenshot.service.CaptureService;
import com.draroza.screenshot.service.OverlayWindowService;

import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.support.ViewHelper;

public final class StartStopClickListener implements View.OnClickListener {

  public final MainActivity activity;

  public StartStopClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // Read once, so the button update below uses the state from before the stop call.
    final boolean isStarted = OverlayWindowService.isRunning;
    if (isStarted) {
      // The stop targets whichever service this build runs, either the overlay window service or
      // the capture service.
      if (AppFlags.useOverlayService) {
        activity.overlayServiceBinder.context.stopService(new Intent(activity.overlayServiceBinder.context, OverlayWindowService.class));
      } else {
        activity.overlayServiceBinder.context.stopService(new Intent(activity.overlayServiceBinder.context, CaptureService.class));
      }

      // Since isStarted is true on this branch, this passes false, which is the state after
      // stopping.
      activity.updateServiceButton(!isStarted);
      ScreenshotSettings.userStartedService.setValue(false);
      ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "main_stop_service");
    } else {
      boolean isShown = ScreenshotSettings.shownPermissionNotice.getValue();
      if (!isShown) {
        View permissionNoticeView = LayoutInflater.from(activity.activity).inflate(R.layout.dialog_enable_service, null);
        // With detailed info enabled, the short main text is hidden and the boot, image and video
        // lines are shown. The camera lens line follows its own flag, and the audio and
        // read-storage lines both follow showAudioInfo.
        ViewHelper.setVisible(permissionNoticeView.findViewById(R.id.info_main),
                !AppFlags.showDetailedInfo);
        ViewHelper.setVisible(permissionNoticeView.findViewById(R.id.info_restart_on_boot),
                AppFlags.showDetailedInfo);
        ViewHelper.setVisible(permissionNoticeView.findViewById(R.id.info_capture_image),
                AppFlags.showDetailedInfo);
        ViewHelper.setVisible(permissionNoticeView.findViewById(R.id.info_capture_video),
                AppFlags.showDetailedInfo);
        ViewHelper.setVisible(permissionNoticeView.findViewById(R.id.info_camera_lens),
                AppFlags.supportsCameraLens);
        ViewHelper.setVisible(permissionNoticeView.findViewById(R.id.info_audio),
                AppFlags.showAudioInfo);
        ViewHelper.setVisible(permissionNoticeView.findViewById(R.id.info_read_storage),
                AppFlags.showAudioInfo);

        new AlertDialog.Builder(activity.activity)
                .setView(permissionNoticeView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new StartServiceAfterPermissionListener(activity))
                .show();
      } else {
        // Analytics is logged only on this path, not when the notice is shown.
        activity.requestStartPermissions();
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "main_start_service");
      }
    }
  }
}
