/*
 * Turns an assistant invocation into a screenshot capture. When the system delivers a screenshot,
 * onHandleScreenshot does one of three things: it hands the bitmap to a confirmation activity,
 * saves it straight away, or falls back to a notification-driven capture. onShow covers the case
 * where no screenshot will arrive. The captureHandled flag records that a capture path has already
 * run, so later callbacks do nothing. Each capture path ends the session with finish().
 */
package app.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;

import app.capture.CaptureManager;
import app.capture.CaptureMethod;
import app.capture.CaptureSettings;
import app.capture.SaveImageTask;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

import com.draroza.screenshot.activity.AssistScreenshotActivity;

public final class AssistantSession extends VoiceInteractionSession {
    /**
     * Set by the fallback paths, which onShow can trigger, so a screenshot delivered afterwards to
     * onHandleScreenshot is ignored instead of captured twice.
     */
    public boolean captureHandled;

    public AssistantSession(Context context) {
        super(context);
    }

    public final void captureViaNotification() {
        CaptureSettings captureSettings = new CaptureSettings(CaptureMethod.NOTIFICATION);
        // The 2000 ms delay applies to whichever of the two start calls below actually runs.
        captureSettings.delayMs = 2000;
        // CaptureManager is asked to start the capture only when startCaptureOnce returns false.
        if (!ScreenshotUtils.startCaptureOnce(getContext(), captureSettings)) {
            CaptureManager.getInstance(getContext()).startCapture(captureSettings);
        }
        this.captureHandled = true;
        finish();
    }

    public final boolean launchAssistCapture(Bitmap bitmap) {
        // When the confirmation setting is off, this does nothing and returns false, leaving the
        // caller to pick another path.
        if (!ScreenshotSettings.showConfirmWhenHardwareShortcut.get()) {
            return false;
        }
        Bitmap previousBitmap = AssistScreenshotActivity.pendingBitmap;
        // The bitmap reaches the activity through a static field, not the Intent; onShow passes
        // null, and null is stored the same way.
        AssistScreenshotActivity.pendingBitmap = bitmap;
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a session context rather
        // than an activity.
        getContext().startActivity(new Intent(getContext(), AssistScreenshotActivity.class).putExtra("showConfirm", true).putExtra("isAssist", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        this.captureHandled = true;
        finish();
        return true;
    }

    @Override // android.service.voice.VoiceInteractionSession
    public void onHandleScreenshot(Bitmap bitmap) {
        super.onHandleScreenshot(bitmap);
        if (this.captureHandled) {
            return;
        }
        if (launchAssistCapture(bitmap)) {
            return;
        }
        // A null bitmap means the system supplied no image, so the code falls through to a fresh
        // notification capture instead of saving.
        if (bitmap != null) {
            new SaveImageTask(getContext(), new CaptureSettings(CaptureMethod.OVERLAY), bitmap, null).execute(new Void[]{null});
            ScreenshotUtils.vibrate2(getContext());
            finish();
            return;
        }
        captureViaNotification();
    }

    @Override // android.service.voice.VoiceInteractionSession
    public void onShow(Bundle bundle, int showFlags) {
        super.onShow(bundle, showFlags);
        // No screenshot will be delivered, so capture another way
        if ((showFlags & 2) <= 0) {
            if (launchAssistCapture(null)) {
                return;
            }
            captureViaNotification();
        }
        // This event is logged whether or not the screenshot bit was set in showFlags.
        ScreenshotUtils.logAnalyticsEvent(getContext(), "capture_from_home_button");
    }
}
