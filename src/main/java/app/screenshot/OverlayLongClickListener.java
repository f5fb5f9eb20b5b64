/*
 * Runs the action chosen in the actionOnLongPressIcon setting when the overlay icon is
 * long-pressed. The setting is compared with five mode constants in turn: toggle capture,
 * high-resolution capture, open the main screen, open the in-app viewer, or stop the service. A
 * value matching none of them does nothing. The handler always returns true, so each long press is
 * consumed and no click follows it.
 */
package app.screenshot;

import android.content.Intent;
import android.view.View;

import app.capture.CaptureManager;
import app.capture.CaptureMethod;
import app.capture.CaptureSettings;
import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

import com.draroza.screenshot.activity.MainActivity;
import com.draroza.screenshot.activity.PhotoViewerActivity;
import com.draroza.screenshot.service.MyAccessibilityService;
import com.draroza.screenshot.service.OverlayWindowService;

public final class OverlayLongClickListener implements View.OnLongClickListener {
    public final OverlayWindowService service;

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        boolean serviceRunning = OverlayWindowService.isRunning;
        OverlayWindowService context = this.service;
        int action = ScreenshotSettings.actionOnLongPressIcon.get();
        if (action != ScreenshotSettings.firstMode) {
            if (action != ScreenshotSettings.secondMode) {
                if (action == ScreenshotSettings.thirdMode) {
                    // CLEAR_TOP combined with SINGLE_TOP brings an existing MainActivity forward
                    // instead of stacking a new copy.
                    context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (action == ScreenshotSettings.fourthMode) {
                    context.startActivity(PhotoViewerActivity.createInAppViewerIntent(context, true));
                } else if (action == ScreenshotSettings.fifthMode) {
                    // After stopping, userStartedService is set to false so the setting records
                    // that the service was stopped by this action.
                    context.stopSelf();
                    ScreenshotSettings.userStartedService.set(false);
                }
            } else if (AppFlags.accessibilityScreenshotSupported && MyAccessibilityService.instance != null) {
                CaptureSettings captureSettings = new CaptureSettings(CaptureMethod.OVERLAY);
                captureSettings.useHighRes = true;
                CaptureManager.getInstance(context).startCapture(captureSettings);
                ScreenshotUtils.logAnalyticsEvent(context.getApplicationContext(), "capture_from_power_volume");
            }
        } else {
            // First mode: toggles capture through CaptureManager and logs it as a recording event.
            CaptureManager.getInstance(context).toggleCapture(false);
            ScreenshotUtils.logAnalyticsEvent(context.getApplicationContext(), "record_from_overlay");
        }
        return true;
    }

    public OverlayLongClickListener(OverlayWindowService overlayWindowService) {
        this.service = overlayWindowService;
    }
}
