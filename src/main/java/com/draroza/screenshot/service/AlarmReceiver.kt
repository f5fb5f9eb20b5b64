/*
 * Restarts screenshot components when the alarm fires, but only while the overlay service reports
 * itself enabled. From Android O it starts the capture service; on older versions it asks
 * OverlayWakeupReceiver to start the overlay.
 */
package com.draroza.screenshot.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.screenshot.OverlayWakeupReceiver
import app.screenshot.util.ScreenshotUtils

class AlarmReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent?) {
    if (OverlayWindowService.isServiceEnabled() == false) return

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // A failure to start the capture service is caught and only recorded as an analytics event,
      // so onReceive still returns normally.
      try {
        ScreenshotUtils.startCaptureService(context, null)
      } catch (e: Exception) {
        ScreenshotUtils.logAnalyticsEvent(context, "exception199_alarm_receiver")
      }
    } else {
      OverlayWakeupReceiver.startOverlayIfNeeded(context)
    }
  }
}
