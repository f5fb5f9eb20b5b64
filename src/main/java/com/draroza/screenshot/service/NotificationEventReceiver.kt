/*
 * Handles the actions sent from the control notification and overlay controller, dispatching on
 * the request string extra. The actions cover capture, starting and stopping the capture service,
 * recording, sharing, deleting and viewing a saved item, and re-showing the persistent
 * notification after it is dismissed. The companion object builds the intents that carry these
 * requests. Some target this receiver directly; others go through NotificationEventActivity with
 * an extra_action code. It also exposes shareMedia and shutDownService for other callers. Media
 * items are named by a path extra, a uri_str extra or both, and share and delete also cancel the
 * notificationId they came from.
 */
package com.draroza.screenshot.service

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.capture.CaptureManager
import app.capture.CaptureMethod
import app.capture.CaptureSettings
import app.capture2.CommonUtils2
import app.capture2.SafUtils
import overlay.CaptureRunnable
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotDatabase
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.support.FileUtils
import app.support.ImageUtils
import app.util.AppUtils
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.MainActivity
import com.draroza.screenshot.activity.NotificationEventActivity
import com.draroza.screenshot.activity.PhotoViewerActivity
import concurrent.task.CommonExecutors
import log.Logger as ErrorLogger
import log.Logger
import java.io.File

/**
 * Notification 의 Action 을 처리하는 receiver
 * 정확히는 Overlay Controller 의 Action 을 처리함 */
open class NotificationEventReceiver : BroadcastReceiver() {

  /**
   * Re-shows the control notification only if the overlay service is not live, the user has not
   * started the service, and isControlNotificationTypeOne is true. It runs 5 seconds after the
   * persistent notification is dismissed.
   */
  class OverlayRestartTask(val context: Context) : Runnable {
    override fun run() {
      if (
        OverlayWindowService.isLive == false &&
        ScreenshotSettings.userStartedService.get() == false &&
        ScreenshotSettings.isControlNotificationTypeOne()
      ) {
        OverlayWindowService.showControlNotification(context)
      }
    }
  }

  override fun onReceive(context: Context, intent: Intent) {
    AppUtils.resolveAppContext(context)

    // A missing or unrecognised request value matches no branch, so nothing happens.
    when (intent.getStringExtra("request")) {
      "capture" -> {
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast only below Android S, where apps may still send
        // it to collapse the notification shade.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
          context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }

        // No handler delay is used when the overlay icon is shown and the overlay service is live;
        // otherwise the delay is 500 ms.
        var delay = if (ScreenshotSettings.showOverlayIcon.get() && OverlayWindowService.isLive) {
          0
        } else {
          500
        }

        val captureSettings = CaptureSettings(CaptureMethod.NOTIFICATION)
        // The handler delay is taken out of the capture's own delayMs. For example, a delayMs of
        // 300 minus 500 gives -200, so the post delay falls to 0 while delayMs stays at -200.
        captureSettings.delayMs -= delay
        if (captureSettings.delayMs < 0) {
          // delay 가 음수이면 delay 를 사용하지 않는다.
          delay = 0
        }

        // The delayed CaptureRunnable is posted only when startCaptureOnce returns false.
        if (ScreenshotUtils.startCaptureOnce(context, captureSettings) == false) {
          // 캡쳐 delay 를 하기 위해, 버튼을 누르자마자 캡쳐를 진행하지 않고
          // 다른 Runnable 을 만든 다음 delay 후 실행시킨다.
          CommonExecutors.MAIN_HANDLER.postDelayed(CaptureRunnable(0, context, captureSettings), delay.toLong())
        }
        ScreenshotUtils.logAnalyticsEvent(context, "controller_capture")
        ScreenshotUtils.logAnalyticsEvent(context, "capture_from_controller")
      }

      "startService" -> {
        // On a device that is not low-memory and lacks overlay permission, MainActivity opens with
        // auto_activate instead of starting the service. FLAG_ACTIVITY_NEW_TASK is required
        // because a receiver context has no task.
        if (ScreenshotUtils.isLowMemoryDevice(context) == false &&
          Settings.canDrawOverlays(AppUtils.getAppContext()) == false
        ) {
          context.startActivity(
            Intent(context, MainActivity::class.java)
              .putExtra("auto_activate", true)
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          )
        } else {
          ScreenshotUtils.startCaptureService(context, null)
          // This flag is read by OverlayRestartTask and cleared again by shutDownService.
          ScreenshotSettings.userStartedService.set(true)
        }
        ScreenshotUtils.logAnalyticsEvent(context, "controller_start_service")
      }

      "stopService" -> {
        shutDownService(context)
        ScreenshotUtils.logAnalyticsEvent(context, "controller_stop_service")
      }

      "startRecording" -> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
          context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }

        CaptureManager.getInstance(context).toggleCapture(false)
        ScreenshotUtils.logAnalyticsEvent(context, "controller_recording")
        ScreenshotUtils.logAnalyticsEvent(context, "record_from_controller")
      }

      "shareMedia" -> shareMedia(context, intent)

      "deleteMedia" -> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
          context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
          .cancel(intent.getIntExtra("notificationId", 0))

        // The path and uri_str extras are handled independently, so an item given by both is
        // deleted through both routes. Empty or missing values are skipped.
        val path = intent.getStringExtra("path")
        if (TextUtils.isEmpty(path) == false) {
          val file = File(path)
          // The file is passed to the media scanner only when the delete succeeds.
          if (file.delete()) {
            FileUtils.scanMediaFile(file)
          }
        }

        val uriStr = intent.getStringExtra("uri_str")
        if (TextUtils.isEmpty(uriStr) == false) {
          val currentUri = Uri.parse(uriStr)

          // For a document URI, a file scheme is deleted as a plain file and anything else through
          // DocumentFile. Exceptions from DocumentFile are only logged.
          if (DocumentsContract.isDocumentUri(context, currentUri)) {
            val registeredUri = Uri.parse(uriStr)

            if ("file" == registeredUri.scheme) {
              val file = File(registeredUri.path)
              if (file.delete()) {
                FileUtils.scanMediaFile(file)
              }
            } else {
              try {
                DocumentFile.fromSingleUri(context, registeredUri)?.delete()
              } catch (e: Exception) {
                ErrorLogger.e(e)
              }
            }
          } else if (currentUri != null) {
            // Other URIs are routed by their normalized scheme. A file URI that exists and is
            // writable is deleted, and its MediaStore image row is then removed. A content URI
            // goes to SafUtils.deleteDocument, and any other scheme changes nothing.
            val normalizedUri = currentUri.normalizeScheme()
            val scheme = normalizedUri.scheme

            when (scheme) {
              ContentResolver.SCHEME_FILE -> {
                val filePath = currentUri.path
                if (filePath == null) {
                  currentUri.toString()
                } else {
                  val target = File(filePath)

                  if (!target.exists()) {
                    target.absoluteFile.toString()
                  } else if (!target.canWrite()) {
                    target.absoluteFile.toString()
                  } else if (target.delete()) {
                    val contentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    val projection = arrayOf(MediaStore.Images.Media._ID)
                    // The MediaStore row is matched by its DATA column against the deleted file's
                    // absolute path, passed as a selection argument.
                    val selection = "${MediaStore.Images.Media.DATA} = ?"
                    val selectionArgs = arrayOf(target.absolutePath)

                    val cursor = context.contentResolver.query(contentUri, projection, selection, selectionArgs, null)
                    // Only the first matching row is deleted. The cursor is closed afterwards, and
                    // a null cursor skips this cleanup.
                    cursor?.apply {
                      if (moveToFirst()) {
                        val columnIndex = getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                        val id = getLong(columnIndex)
                        val itemUri = ContentUris.withAppendedId(contentUri, id)
                        context.contentResolver.delete(itemUri, null, null)
                      }
                      close()
                    }
                  } else {
                    target.absoluteFile.toString()
                  }
                }
              }
              ContentResolver.SCHEME_CONTENT -> {
                SafUtils.deleteDocument(context, currentUri)
              }
              else -> currentUri.toString()
            }
          }
        }
        ScreenshotUtils.logAnalyticsEvent(context, "controller_item_delete")
      }

      "openViewer" -> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
          context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }

        val uriStr = intent.getStringExtra("uri_str")
        val path = intent.getStringExtra("path")
        // The viewer opens only if at least one of path and uri_str is non-empty, but the
        // analytics event is logged in either case.
        if (TextUtils.isEmpty(path) == false || TextUtils.isEmpty(uriStr) == false) {
          val showConfirm = intent.getBooleanExtra("showConfirm", false)
          PhotoViewerActivity.start(context, path, uriStr, showConfirm)
        }
        ScreenshotUtils.logAnalyticsEvent(context, "controller_item_viewer")
      }

      "stopRecording" -> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
          context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }

        CaptureManager.getInstance(context).stopRecording()
        ScreenshotUtils.logAnalyticsEvent(context, "controller_stop_recording")
      }

      "persistentOnDismiss" -> {
        // OverlayRestartTask checks its conditions only after 5000 ms, not at the moment of
        // dismissal.
        CommonExecutors.postDelayedOnMain(OverlayRestartTask(context), 5000L)
        ScreenshotUtils.logAnalyticsEvent(context, "controller_persistent_dismiss")
      }
    }
  }

  companion object {
    const val DEFAULT_VALUE = 0

    @JvmStatic
    fun createCaptureIntent(context: Context): Intent {
      return NotificationEventActivity.IntentFactory.createIntent(context)
        .putExtra("extra_action", 3)
        .putExtra("request", "capture")
    }

    @JvmStatic
    fun createShareActivityIntent(
      context: Context,
      path: String?, uriStr: String?, isVideo: Boolean,
      notificationId: Int
    ): Intent {
      return NotificationEventActivity.IntentFactory.createIntent(context)
        .putExtra("extra_action", 2)
        .putExtra("request", "shareMedia")
        .putExtra("path", path)
        .putExtra("uri_str", uriStr)
        .putExtra("isVideo", isVideo)
        .putExtra("notificationId", notificationId)
    }

    @JvmStatic
    fun createShareMediaIntent(
      context: Context,
      path: String?, uriStr: String?, isVideo: Boolean,
      notificationId: Int
    ): Intent {
      return Intent(context, NotificationEventReceiver::class.java)
        .putExtra("request", "shareMedia")
        .putExtra("path", path)
        .putExtra("uri_str", uriStr)
        .putExtra("isVideo", isVideo)
        .putExtra("notificationId", notificationId)
    }

    @JvmStatic
    fun createDeleteMediaIntent(
      context: Context,
      path: String?, uriStr: String?, notificationId: Int
    ): Intent {
      return Intent(context, NotificationEventReceiver::class.java)
        .putExtra("request", "deleteMedia")
        .putExtra("path", path)
        .putExtra("uri_str", uriStr)
        .putExtra("notificationId", notificationId)
    }

    @JvmStatic
    fun createOpenViewerIntent(
      context: Context,
      path: String?, uriStr: String?
    ): Intent {
      return Intent(context, NotificationEventReceiver::class.java)
        .putExtra("request", "openViewer")
        .putExtra("path", path)
        .putExtra("uri_str", uriStr)
        .putExtra("showConfirm", false)
    }

    @JvmStatic
    fun shareMedia(context: Context, intent: Intent) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
      }

      (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .cancel(intent.getIntExtra("notificationId", 0))

      // Path branch: a MediaStore URI for the path is preferred, falling back to a FileProvider
      // URI. If either lookup throws, the whole method returns, which skips the uri_str branch and
      // the analytics event.
      val path = intent.getStringExtra("path")
      if (TextUtils.isEmpty(path) == false) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = if (intent.getBooleanExtra("isVideo", false)) "video/*" else "image/*"

        var uri: Uri? = null
        try {
          uri = ImageUtils.getMediaUriForPath(context, path)
          if (uri == null) {
            uri = FileProvider.getUriForFile(
              context,
              "com.draroza.screenshot.fileprovider",
              File(path)
            )
            // The read grant is added only for FileProvider URIs, so the chosen app can open the
            // file.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          }
        } catch (e: Exception) {
          ErrorLogger.e(e)
          return
        }

        share.putExtra(Intent.EXTRA_STREAM, uri)

        if (AppFlags.shareDescription) {
          var uri: Uri? = null
          // For the description lookup, a path containing :// is parsed as a URI; otherwise it is
          // wrapped as a file URI.
          if (path!!.contains("://")) {
            uri = Uri.parse(path)
          } else {
            uri = Uri.fromFile(File(path))
          }

          val description = ScreenshotDatabase.Holder.instance.getDescription(uri!!)
          if (!TextUtils.isEmpty(description)) {
            share.putExtra(Intent.EXTRA_TEXT, description)
          }
        }

        try {
          val chooser = Intent.createChooser(share, context.getString(R.string.action_share))
          // The chooser is launched as a new task because the context is not an activity. A launch
          // failure is only logged, so the uri_str branch still runs.
          chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          context.startActivity(chooser)
        } catch (e: Exception) {
          ErrorLogger.e(e)
        }
      }

      val uriStr = intent.getStringExtra("uri_str")
      if (TextUtils.isEmpty(uriStr) == false) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = if (intent.getBooleanExtra("isVideo", false)) "video/*" else "image/*"

        val parsedUri = Uri.parse(uriStr)
        var uri: Uri? = parsedUri
        // uri_str branch: content and other non-file URIs are shared as given. Only file URIs are
        // converted the same way as the path branch.
        if ("file" == parsedUri.scheme) {
          try {
            uri = ImageUtils.getMediaUriForPath(context, parsedUri.path)
            if (uri == null) {
              uri = FileProvider.getUriForFile(
                context,
                "com.draroza.screenshot.fileprovider",
                File(parsedUri.path)
              )
              share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
          } catch (e: Exception) {
            ErrorLogger.e(e)
            return
          }
        }

        share.putExtra(Intent.EXTRA_STREAM, uri)

        if (AppFlags.shareDescription) {
          // The description is looked up by the original uri_str, not by the converted MediaStore
          // or FileProvider URI.
          val description = ScreenshotDatabase.Holder.instance.getDescription(Uri.parse(uriStr))
          if (!TextUtils.isEmpty(description)) {
            share.putExtra(Intent.EXTRA_TEXT, description)
          }
        }

        try {
          val chooser = Intent.createChooser(share, context.getString(R.string.action_share))
          chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          context.startActivity(chooser)
        } catch (e: Exception) {
          ErrorLogger.e(e)
        }
      }

      ScreenshotUtils.logAnalyticsEvent(context, "controller_item_share")
    }

    @JvmStatic
    fun shutDownService(context: Context) {
      if (OverlayWindowService.isLive == false) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1)

        if (ScreenshotSettings.isControlNotificationTypeOne()) {
          OverlayWindowService.showControlNotification(context)
        }
      }

      try {
        ScreenshotUtils.stopCaptureService(context)
      } catch (e: Exception) {
        Logger.e(e, "NotificationEventReceiver")
      }
      ScreenshotSettings.userStartedService.set(false)

      // The local broadcast reaches only listeners registered with this process's
      // LocalBroadcastManager.
      CommonUtils2.sendAction("stopService", LocalBroadcastManager.getInstance(context))
    }
  }
}
