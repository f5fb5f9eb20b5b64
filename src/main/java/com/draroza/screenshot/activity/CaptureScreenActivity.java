/*
 * Obtains screen-capture permission from the system and hands the grant to the capture pipeline.
 * launch starts this activity from the current activity when one is alive, or from a plain context
 * in a new task. onCreate binds to the overlay service and opens the system consent screen with
 * request code 100. onActivityResult then starts capture, or first shows a security policy dialog
 * on the overlay-service path unless the stored flag says it was shown, or reports a refusal.
 * startCapture hides the overlay and posts the capture start after a delay of at least 700 ms.
 * onDestroy unbinds the connection that onCreate made.
 */
package com.draroza.screenshot.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import app.menu.BaseActivity;
import app.menu.BaseApplication;
import app.capture.CaptureManager;
import app.capture.CaptureMethod;
import app.capture.CaptureSettings;
import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import concurrent.task.CommonExecutors;
import app.util.AppUtils;
import log.Logger;
import screenshot.ScreenshotStarter;
import app.support.ActivityUtils;
import app.support.ToastUtils;

import com.draroza.screenshot.R;
import com.draroza.screenshot.service.OverlayServiceBinder;
import com.draroza.screenshot.service.OverlayWindowService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Capture screen via MediaProjection
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureScreenActivity extends BaseActivity {

  public static final int NO_FLAGS = 0;

  public MediaProjectionManager projectionManager;
  public OverlayServiceBinder serviceConnection;
  public OverlayWindowService overlayService;
  /**
   * Read from the launch intent extra; when it is NOTIFICATION, a configured delay of 0 is raised
   * to 500 ms in startCapture.
   */
  public CaptureMethod captureMethod;

  public static void launch(Context context, CaptureMethod captureMethod) {
    if (context == null) {
      context = AppUtils.getAppContext();
    }

    final Activity currentActivity = BaseApplication.currentActivity;
    // An activity that is null or already gone cannot start another one, so in that case the
    // intent is started from the context instead.
    final boolean hasAvailableActivity = currentActivity != null && !ActivityUtils.isActivityGone(currentActivity);
    Intent intent = new Intent(context, CaptureScreenActivity.class)
            .putExtra("capture_method", captureMethod);
    // Starting from a context that is not an activity needs NEW_TASK, and MULTIPLE_TASK is added
    // to it.
    if (!hasAvailableActivity) {
      intent.setFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK |
                      Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }
    if (hasAvailableActivity) {
      try {
        currentActivity.startActivity(intent);
      } catch (AndroidRuntimeException e) {
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
      }
    } else {
      context.startActivity(intent);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.initAppContext(this);

    Window window = getWindow();
    window.setStatusBarColor(Color.TRANSPARENT);

    captureMethod = (CaptureMethod) getIntent().getSerializableExtra("capture_method");

    serviceConnection = new OverlayServiceBinder(this);
    // overlayService stays null until the bind callback fires, which is why each use of it below
    // checks for null first.
    serviceConnection.bind(new OverlayServiceBinder.BindListener() {

      @Override
      public final void onBound(OverlayWindowService service) {
        overlayService = service;
      }

      @Override
      public final void onUnbound() {
        overlayService = null;
      }
    });

    projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    try {
      // Where projection config is supported, the consent request is created for the default
      // display.
      if (AppFlags.supportsProjectionConfig) {
        final MediaProjectionConfig config = MediaProjectionConfig.createConfigForDefaultDisplay();
        startActivityForResult(projectionManager.createScreenCaptureIntent(config), 100);
      } else {
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
      }
    } catch (ActivityNotFoundException e) {
      // Without a consent screen on the device there is no way to capture, so the activity shows a
      // message and closes.
      ToastUtils.showToastResource(R.string.supported_device_not_found, false);
      finish();
    }
  }

  @Override
  public final void onActivityResult(int requestCode, final int resultCode, final Intent data) {
    if (requestCode == 100) {
      if (resultCode == RESULT_OK) {
        if (AppFlags.useOverlayService) {
          CaptureSettings settings = CaptureManager.getInstance(activity).request;
          // The dialog appears only when capture is not resuming from a pause and the policy
          // notice has not been marked shown. Its listeners share dismissFlag and carry resultCode
          // and data forward.
          if ((settings == null || !settings.paused) && !ScreenshotSettings.android14SecurityPolicyShown.getValue()) {
            AtomicBoolean dismissFlag = new AtomicBoolean(false);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.security_policy_dialog_title)
                    .setMessage(R.string.security_policy_dialog_message)
                    .setOnDismissListener(new CaptureDismissListener(this, dismissFlag, resultCode, data))
                    .setPositiveButton(R.string.i_know, new CaptureAndroid14ClickListener(this, dismissFlag, data))
                    .setNeutralButton(R.string.nav_tutorial, new MultiDialogClickListener(this, dismissFlag, data, 0))
                    .setNegativeButton(R.string.start_screenshot_service, new CaptureOverlayClickListener(this, dismissFlag, resultCode, data))
                    .show();
            // Returning here skips finish(); the dialog's listeners continue the flow.
            return;
          }
        }
        startCapture(resultCode, data);
      } else {
        ToastUtils.showToastResource(R.string.prompt_give_permission_capture_screen, false);
        CaptureSettings settings = CaptureManager.getInstance(this).request;
        // When audio was requested, the whole capture service is stopped; otherwise only the
        // overlay is updated.
        if (settings != null && settings.hasAudio) {
          ScreenshotUtils.stopCaptureService(this);
        } else {
          CaptureManager.getInstance(activity)
                  .updateOverlay(true);
        }
      }
    } else {
      Logger.logUnexpected();
    }

    finish();
  }

  @Override
  public final void onDestroy() {
    // onCreate always binds before it can finish early, so the same connection is always unbound
    // here.
    serviceConnection.context.unbindService(serviceConnection);
    super.onDestroy();
  }

  public final void startCapture(int resultCode, Intent data) {
    if (AppFlags.useOverlayService) {
      if (overlayService != null) {
        overlayService.hideOverlay();
      }

      OverlayMediaProjectionStarter projectionStarter = new OverlayMediaProjectionStarter(
              getApplicationContext(),
              resultCode,
              data
      );
      int startDelayMillis = ScreenshotSettings.delayBeforeCapture.getValue();
      if (captureMethod == CaptureMethod.NOTIFICATION && startDelayMillis == 0) {
        startDelayMillis = 500;
      }
      // Delay example: a setting of 0 with the NOTIFICATION method becomes 500, stays 500 past the
      // floor of 100, and the max with 700 gives 700 ms. A setting of 2000 gives 2000 ms. Any
      // value below 700 ends up as 700 ms.
      CommonExecutors.MAIN_HANDLER.postDelayed(projectionStarter, Math.max(startDelayMillis < 100 ? 100 : startDelayMillis, 700L));
    } else {
      // A copy of the grant intent is kept on CaptureManager, separate from the intent passed to
      // getMediaProjection.
      CaptureManager.getInstance(activity).projectionIntent = (Intent) data.clone();
      try {
        final MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // The overlay is hidden only when a projection was actually obtained.
        if (overlayService != null && mediaProjection != null) {
          overlayService.hideOverlay();
        }
        ScreenshotStarter projectionStarter = new ScreenshotStarter(
                this,
                2,
                mediaProjection,
                false
        );
        int startDelayMillis = ScreenshotSettings.delayBeforeCapture.getValue();
        if (captureMethod == CaptureMethod.NOTIFICATION && startDelayMillis == 0) {
          startDelayMillis = 500;
        }
        // Applies the same delay rule as the overlay-service branch, for example 0 with
        // NOTIFICATION gives 700 ms.
        CommonExecutors.MAIN_HANDLER.postDelayed(projectionStarter, Math.max(startDelayMillis < 100 ? 100 : startDelayMillis, 700L));
      } catch (Exception e) {
        // A failure anywhere in this block is shown as a toast and logged, and no capture start is
        // posted.
        ToastUtils.showToastResource(R.string.display_capture_not_initialized, false);
        Logger.error(e, CaptureScreenActivity.class.getSimpleName());
      }
    }
  }
}
