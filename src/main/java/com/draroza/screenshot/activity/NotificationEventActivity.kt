/*
 * Handles a notification action without showing any UI: onCreate reads the integer extra_action,
 * runs the matching capture, share or recording step, and then finishes at once. The capture
 * actions build notification-method settings with a 500 ms delay and fall back to CaptureManager
 * when the one-shot start returns false. A missing or unknown action does nothing but finish.
 */
package com.draroza.screenshot.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.capture.CaptureManager
import app.capture.CaptureMethod
import app.capture.CaptureSettings
import app.capture2.ActionRunnable
import app.screenshot.util.ScreenshotUtils
import app.util.AppUtils
import com.draroza.screenshot.service.NotificationEventReceiver
import concurrent.task.CommonExecutors
import androidx.appcompat.app.AppCompatActivity

class NotificationEventActivity : AppCompatActivity() {
    companion object {
        const val NO_ACTION = 0
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.initAppContext(this)

        // A missing extra gives NO_ACTION, which matches no branch.
        val action = intent.getIntExtra("extra_action", NO_ACTION)
        val captureMethod = CaptureMethod.NOTIFICATION

        when (action) {
            1 -> {// capture
                val settings = CaptureSettings(captureMethod).apply {
                    delayMs = 500
                }

                if (!ScreenshotUtils.startCaptureOnce(this, settings)) {
                    CaptureManager.getInstance(this).startCapture(settings)
                }
            }
            2 -> {
                NotificationEventReceiver.shareMedia(this, intent)
            }
            3 -> {
                val settings = CaptureSettings(captureMethod).apply {
                    delayMs = 500
                }

                if (!ScreenshotUtils.startCaptureOnce(this, settings)) {
                    CaptureManager.getInstance(this).startCapture(settings)
                }
                // Each controller capture logs two events.
                ScreenshotUtils.logAnalyticsEvent(this, "controller_capture")

                ScreenshotUtils.logAnalyticsEvent(this, "capture_from_controller")
            }
            4 -> {
                // The runnable fires 500 ms later, after this activity has already finished, so it
                // gets the application context.
                CommonExecutors.MAIN_HANDLER.postDelayed(ActionRunnable(applicationContext, 3), 500)
                ScreenshotUtils.logAnalyticsEvent(this, "controller_recording")

                ScreenshotUtils.logAnalyticsEvent(this, "record_from_controller")
            }
        }

        finish()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and NO_ANIMATION keeps
     * this short-lived activity from showing a transition.
     */
    object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context) =
            Intent(context, NotificationEventActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    }
}
