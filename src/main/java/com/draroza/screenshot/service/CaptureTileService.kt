/*
 * Backs a Quick Settings tile that takes a screenshot when tapped. When captureViaActivity is set,
 * the tap opens NotificationEventActivity with extra_action 1 and collapses the shade, passing
 * either a PendingIntent or a plain Intent depending on collapseWithPendingIntent. Otherwise it
 * closes system dialogs and starts a notification-method capture directly. Every tap logs
 * capture_from_tile, and onStartListening only resets the tile's label and inactive state.
 */
package com.draroza.screenshot.service

import android.app.PendingIntent
import android.content.Intent
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import app.capture.CaptureManager
import app.capture.CaptureMethod
import app.capture.CaptureSettings
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.NotificationEventActivity
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotUtils

class CaptureTileService : TileService() {

  override fun onClick() {
    if (AppFlags.captureViaActivity) {
      if (AppFlags.collapseWithPendingIntent) {
        val intent = NotificationEventActivity.IntentFactory.createIntent(applicationContext)
          .putExtra("extra_action", 1)
        // PendingIntent creation needs an explicit mutability flag on newer Android versions, so
        // FLAG_IMMUTABLE is given here.
        startActivityAndCollapse(
          PendingIntent.getActivity(
            applicationContext,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
          )
        )
      } else {
        val intent = NotificationEventActivity.IntentFactory.createIntent(applicationContext)
          .putExtra("extra_action", 1)
        startActivityAndCollapse(intent)
      }
    } else {
      sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
      val settings = CaptureSettings(CaptureMethod.NOTIFICATION)
      // CaptureManager starts the capture only when startCaptureOnce returns false.
      if (ScreenshotUtils.startCaptureOnce(this, settings) == false) {
        CaptureManager.getInstance(this).startCapture(settings)
      }
    }

    ScreenshotUtils.logAnalyticsEvent(applicationContext, "capture_from_tile")
  }

  override fun onStartListening() {
    super.onStartListening()
    // Any exception while updating the tile, including a null qsTile, is swallowed, so listening
    // carries on with the tile left as it was.
    try {
      val tile = qsTile
      tile.state = Tile.STATE_INACTIVE
      tile.label = getString(R.string.tile_capture)
      tile.updateTile()
    } catch (e: Exception) {
    }
  }
}
