/*
 * Handles launcher shortcut intents by their string extra "type": it runs the matching service,
 * capture, recording or viewer action, logs analytics for most, and always finishes.
 * startMainActivityForOverlay starts the capture service directly on low-memory devices or when
 * overlay permission is granted; otherwise it opens MainActivity with auto_activate in a new task.
 * Unknown types show a toast.
 */
package com.draroza.screenshot.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import app.capture.CaptureManager
import app.capture.CaptureMethod
import app.capture.CaptureSettings
import app.menu.BaseActivity
import app.screenshot.util.ScreenshotUtils
import app.support.ToastUtils
import app.util.AppUtils
import com.draroza.screenshot.service.OverlayWindowService

class ShortcutReceiverActivity : BaseActivity() {
    companion object {
        const val NO_REQUEST = 0
    }

    fun startMainActivityForOverlay() {
        // Low memory alone is enough, even without overlay permission.
        val startOverlayDirect: Boolean = ScreenshotUtils.isLowMemoryDevice(this)
                || Settings.canDrawOverlays(AppUtils.getAppContext())
        if (startOverlayDirect) {
            ScreenshotUtils.startCaptureService(this, null)
        } else {
            activity.startActivity(Intent(activity, MainActivity::class.java)
                .putExtra("auto_activate", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.initAppContext(this)

        // Each type is compared with a null-safe ==, so a missing extra falls through to the toast
        // branch.
        if (intent.getStringExtra("type") == "startService") {
            startMainActivityForOverlay()
            ScreenshotUtils.logAnalyticsEvent(applicationContext, "shortcut_start_service")
        } else if (intent.getStringExtra("type") == "startStopService") {
            // Toggles by whether the overlay service is currently running.
            if (OverlayWindowService.isRunning) {
                ScreenshotUtils.stopCaptureService(this)
            } else {
                startMainActivityForOverlay()
            }
            ScreenshotUtils.logAnalyticsEvent(applicationContext, "shortcut_toggle_service")
        } else if (intent.getStringExtra("type") == "stopService") {
            ScreenshotUtils.stopCaptureService(this)
            ScreenshotUtils.logAnalyticsEvent(applicationContext, "shortcut_stop_service")
        } else if (intent.getStringExtra("type") == "captureScreen") {
            // Unlike the notification path, no delay is set here.
            val settings = CaptureSettings(CaptureMethod.NOTIFICATION)
            if (!ScreenshotUtils.startCaptureOnce(this, settings)) {
                CaptureManager.getInstance(this).startCapture(settings)
            }
            ScreenshotUtils.logAnalyticsEvent(applicationContext, "shortcut_capture")
            ScreenshotUtils.logAnalyticsEvent(applicationContext, "capture_from_shortcut")
        } else if (intent.getStringExtra("type") == "recordingScreen") {
            if (CaptureManager.getInstance(this).isRecording()) {
                CaptureManager.getInstance(this).stopRecording()
            } else {
                // On Android Q and later, when the overlay service is not running, the service is
                // started with a start-recording action instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !OverlayWindowService.isRunning) {
                    ScreenshotUtils.startCaptureService(activity, "ACTION_START_RECORDING_VIDEO")
                } else {
                    CaptureManager.getInstance(this).toggleCapture(false)
                }

                // Logged only when starting a recording; the toggle event below is logged in both
                // cases.
                ScreenshotUtils.logAnalyticsEvent(applicationContext, "record_from_shortcut")
            }
            ScreenshotUtils.logAnalyticsEvent(applicationContext, "shortcut_toggle_recording")
        } else if (intent.getStringExtra("type") == "photoViewer") {
            // Opening the viewer logs no event.
            startActivity(PhotoViewerActivity.createInAppViewerIntent(this, false))
        } else {
            ToastUtils.showToast(0, "[Screenshot touch]\ntype not found", false)
        }

        // Every path finishes, including unknown types.
        finish()
    }
}
