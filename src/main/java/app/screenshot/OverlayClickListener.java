/*
 * Starts an overlay-method capture when the overlay icon is clicked, then hides the overlay and
 * logs the event. The service's skipNextClick flag lets one click be swallowed; that click clears
 * the flag, so only one click is skipped.
 */
package app.screenshot;

import android.view.View;

import app.capture.CaptureManager;
import app.capture.CaptureMethod;
import app.capture.CaptureSettings;
import app.screenshot.util.ScreenshotUtils;

import com.draroza.screenshot.service.OverlayWindowService;

public final class OverlayClickListener implements View.OnClickListener {
    public final OverlayWindowService service;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OverlayWindowService context = this.service;
        if (context.skipNextClick) {
            context.skipNextClick = false;
            return;
        }
        CaptureManager.getInstance(context).startCapture(new CaptureSettings(CaptureMethod.OVERLAY));
        // The overlay is hidden after the capture has been requested, not before.
        context.showOverlay(false);
        ScreenshotUtils.logAnalyticsEvent(context.getApplicationContext(), "capture_from_overlay");
    }

    public OverlayClickListener(OverlayWindowService overlayWindowService) {
        this.service = overlayWindowService;
    }
}
