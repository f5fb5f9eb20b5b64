/*
 * Runs as a foreground service that turns the screen-capture permission result in its start intent
 * into a MediaProjection and passes it to CaptureManager. onStartCommand first promotes the
 * service to foreground under notification id 2 and only then builds the projection from
 * result_code and result_data. Any failure along the way is logged, and the service still returns
 * START_STICKY.
 */
package com.draroza.screenshot.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import app.capture.CaptureManager
import app.screenshot.util.ScreenshotUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.draroza.screenshot.R
import log.Logger as ErrorLogger

/**
 * Foreground service that obtains the media projection and hands it to the capture manager. */
class MediaProjectionService : Service() {

  fun startForegroundNotification() {
    ScreenshotUtils.createServiceChannel(this)

    val notification: Notification
    val request = CaptureManager.getInstance(this).request

    // A paused request reuses the recording notification from OverlayWindowService. Any other
    // state, including no request, shows a finalize-recording notice on the service channel.
    if (request != null && request.paused) {
      notification = OverlayWindowService.createRecordingVideoNotification(this)
    } else {
      val builder =
        NotificationCompat.Builder(this, "${packageName}.service")
      builder.setContentTitle(getString(R.string.notification_video_recording_text))
      builder.setContentText(getString(R.string.info_finalize_recording))
      builder.setSmallIcon(R.drawable.ic_baseline_screen_share_24)
      builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
      notification = builder.build()
    }

    // The media projection service type exists only from Q. Below it NO_FLAGS (0) is chosen, and
    // that path calls startForeground without a type.
    val foregroundServiceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
    } else {
      NO_FLAGS
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      // Android 14+
      ServiceCompat.startForeground(
        this, 2,
        notification, foregroundServiceType
      )
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Android 10+
      ServiceCompat.startForeground(
        this, 2,
        notification, foregroundServiceType
      )
    } else {
      // Android < 10 doesn't support a foreground service type.
      startForeground(2, notification)
    }
  }

  companion object {
    const val NO_FLAGS = 0x00
  }

  override fun onBind(intent: Intent): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    try {
      // Recent Android versions only allow getMediaProjection while a media-projection foreground
      // service is running, so foreground is entered before the projection is requested.
      startForegroundNotification()

      // A null intent, as delivered on a sticky restart, leaves the service in foreground without
      // creating a projection.
      if (intent == null) return START_STICKY

      val mediaProjectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

      // Create a media projection object.
      val resultCode = intent.getIntExtra("result_code", NO_FLAGS)
      // result_code falls back to NO_FLAGS when absent. A missing result_data throws at the !! and
      // lands in the catch below.
      val resultData = intent.getParcelableExtra<Intent>("result_data")
      val mediaProjection: MediaProjection = mediaProjectionManager!!.getMediaProjection(
        resultCode, resultData!!
      )

      CaptureManager.getInstance(this).onProjectionGranted(mediaProjection)
    } catch (e: Exception) {
      ErrorLogger.e(e)
    }

    return START_STICKY
  }
}
