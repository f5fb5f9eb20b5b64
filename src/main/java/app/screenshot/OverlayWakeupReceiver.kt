/*
 * A broadcast receiver that acts only while the overlay service is enabled. It starts the capture
 * service when the user has started it, the overlay icon or shake capture is on, overlay
 * permission is granted and the service is not already running.
 */
package app.screenshot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.util.AppUtils
import com.draroza.screenshot.service.OverlayWindowService

internal class OverlayWakeupReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        if (OverlayWindowService.isServiceEnabled()) {
            // On Android 8 and later, a failed start schedules a retry alarm about three seconds
            // out and logs an analytics event. An exception from scheduling that alarm is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    startOverlayIfNeeded(context)
                } catch (e: Exception) {
                    try {
                        AlarmScheduler.scheduleAlarm(context)
                    } catch (e2: Exception) {
                    }
                    ScreenshotUtils.logAnalyticsEvent(context, "exception199_wakeup_receiver")
                }
            } else {
                startOverlayIfNeeded(context)
            }
        }
    }

    companion object {
        fun startOverlayIfNeeded(context: Context) {
            val appContext: Context = AppUtils.resolveAppContext(context)
            // All four conditions must hold, and overlay permission is checked against the
            // application context.
            if (!OverlayWindowService.isRunning &&
                ScreenshotSettings.userStartedService.get() &&
                (ScreenshotSettings.showOverlayIcon.get() || ScreenshotSettings.captureByShaking.get()) && Settings.canDrawOverlays(appContext)
            ) {
                ScreenshotUtils.startCaptureService(context, null)
            }
        }
    }
}
