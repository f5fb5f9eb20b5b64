/*
 * Runs screenshots and screen recordings through a MediaProjection, with an accessibility-service
 * route for screenshots on newer platform levels. A capture starts at startCapture, which may
 * first bind the overlay service. scheduleCapture then waits at least 100 ms, hides the overlay
 * and picks one of three routes: the accessibility service, a new projection built from the stored
 * permission intent, or CaptureScreenActivity, whose grant comes back through onProjectionGranted.
 * Screenshots read the first frame of an ImageReader-backed VirtualDisplay into a Bitmap for
 * SaveImageTask; recordings use MediaRecorder or ScreenRecorder and write to a document Uri, a
 * MediaStore entry or a plain file. projection, virtualDisplay, imageReader, both recorders and
 * request are shared mutable state, which releaseResources tears down in a fixed order.
 */
package app.capture

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.screenshot.FrameworkCalls
import app.screenshot.BrowserUtils
import app.screenshot.AppLabel as NodeTree
import app.screenshot.ScreenshotCallback

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.CamcorderProfile
import android.media.Image
import android.media.ImageReader
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.Surface
import android.view.WindowManager
import android.widget.Toast

import app.util.AppUtils

import com.draroza.screenshot.R
import com.draroza.screenshot.activity.CaptureScreenActivity
import com.draroza.screenshot.activity.PhotoViewerActivity
import com.draroza.screenshot.service.MediaProjectionService
import com.draroza.screenshot.service.MyAccessibilityService
import com.draroza.screenshot.service.NotificationEventReceiver
import com.draroza.screenshot.service.OverlayServiceBinder
import com.draroza.screenshot.service.OverlayWindowService

import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.screenshot.util.StorageFullException

import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.min

import log.Logger

import permissions.PermissionUtils

import recorder.AudioEncodeConfig
import recorder.AudioRecorder
import recorder.ScreenRecorder
import recorder.VideoEncodeConfig
import recorder.VideoEncoder

import app.capture2.CommonUtils2
import app.capture2.CommonUtils
import storage.MediaStoreWriter
import app.capture2.UriResultSuccess as PendingMediaEntry
import app.capture2.CaptureException as StorageException

import util.StringBuilders as StringBuilderPool


import concurrent.task.CommonExecutors

import app.support.ScreenUtils as DisplayUtils
import app.support.FileUtils
import app.support.ToastUtils
import app.support.ImageUtils

/**
 *
 * 管理着截图和录屏流程中可以碰到的所有对象。
 *
 */
class CaptureManager(context: Context) {
  /**
   * Resolved once from the constructor's context; the system service, broadcast and content
   * resolver calls below go through it, apart from those made on the accessibility service itself.
   */
  @JvmField
  val context = AppUtils.resolveAppContext(context)

  /**
   * Binds OverlayWindowService on request; each bind listener below stores the bound service in
   * overlayService and clears it on unbind.
   */
  val overlayConnector = OverlayServiceBinder(this.context)

  /**
   * Active projection, set by onProjectionGranted or scheduleCapture and stopped and cleared only
   * in releaseResources.
   */
  var projection: MediaProjection? = null

  /**
   * Current screenshot reader. setImageReader replaces it and detachReader clears it, both under
   * this instance's lock, so the listener can tell whether its own reader is still the current
   * one.
   */
  @JvmField
  var imageReader: ImageReader? = null
  /**
   * Non-null while a MediaRecorder recording runs; together with screenRecorder it decides
   * isRecording.
   */
  var mediaRecorder: MediaRecorder? = null
  var screenRecorder: ScreenRecorder? = null
  var virtualDisplay: VirtualDisplay? = null
  /**
   * Main-thread handler; projection callbacks, capture scheduling and the post-capture overlay
   * update run on it.
   */
  val mainHandler: Handler = Handler(Looper.getMainLooper())
  /**
   * Bound to the thread started in init; image callbacks, virtual display callbacks and the
   * black-frame retry task run there, off the main thread.
   */
  val backgroundHandler: Handler

  /**
   * System.nanoTime stamps: newReaderNanos when a reader is created, replacedReaderNanos when a
   * previous reader is closed, and oldReaderNanos takes the earlier newReaderNanos at that moment;
   * readerTimingInfo turns the differences into milliseconds for logs.
   */
  var newReaderNanos: Long = 0
  var replacedReaderNanos: Long = 0
  var oldReaderNanos: Long = 0

  /**
   * Runs when the projection is stopped from outside: resources are released without the dot-view
   * broadcast, and with singleUseProjection the overlay is shown again.
   */
  val projectionCallback: MediaProjection.Callback = object : MediaProjection.Callback() {
    override fun onStop() {
      releaseResources(false)
      if (AppFlags.singleUseProjection) {
        updateOverlay(true)
      }
    }
  }

  /**
   * Read once in init and passed to every virtual display and to each ScreenRecorder.
   */
  val densityDpi: Int

  /**
   * Bound overlay service, or null while unbound; capture paths call hideOverlay on it before a
   * shot so the overlay stays out of the image.
   */
  var overlayService: OverlayWindowService? = null

  /**
   * initial true shows the overlay and false hides it, and both act only while showOverlayIcon is
   * on. With no bound service, a show request binds first and shows the overlay in onBound; a hide
   * request then does nothing.
   */
  fun updateOverlay(initial: Boolean) {
    overlayService?.also {
      if (ScreenshotSettings.showOverlayIcon.value) {
        if (initial) {
          it.showOverlay(true)
        } else {
          it.hideOverlay()
        }
      }
    } ?: run {
      if (overlayService == null && ScreenshotSettings.showOverlayIcon.value && initial) {
        overlayConnector.bind(object : OverlayServiceBinder.BindListener {
          override fun onBound(service: OverlayWindowService) {
            overlayService = service
            service.showOverlay(true)
          }

          override fun onUnbound() {
            overlayService = null
          }
        })
      }
    }
  }

  /**
   * Permission result intent; scheduleCapture clones it to get a new projection without asking the
   * user again. It is cleared after a SecurityException, after other failures in scheduleCapture,
   * and after each use when singleUseProjection is set.
   */
  @JvmField
  var projectionIntent: Intent? = null

  /**
   * True from startCapture until releaseResources; while it is set, startCapture refuses new
   * requests.
   */
  var capturing = false
  /**
   * The request in progress. Its paused flag selects a recording over a screenshot, and the
   * recording paths write the output location back into filePath, uriString and storageInfo.
   */
  @JvmField
  var request: CaptureSettings? = null

  /**
   * The handler thread is started here and backgroundHandler is bound to its looper, so the
   * handler is usable before any capture begins.
   */
  init {
    densityDpi = context.resources.displayMetrics.densityDpi
    val handlerThread = HandlerThread("MediaProjectionHandlerThread")
    handlerThread.start()
    backgroundHandler = Handler(handlerThread.looper)
  }

  /**
   * Returns at once when low storage has been reported.
   */
  fun startCapture(req: CaptureSettings) {
    if (ScreenshotSettings.checkAndNotifyLowStorage(context)) {
      return
    }
    // While a recording runs, a new request only shows a toast. Otherwise a non-SHAKING request
    // resets capturing and shows the toast, so the next request can go ahead, while a SHAKING
    // request is dropped silently.
    if (capturing) {
      if (isRecording()) {
        ToastUtils.showToastResource(R.string.capturing_in_progress, false)
      } else if (req.mode != CaptureTrigger.SHAKING) {
        capturing = false
        ToastUtils.showToastResource(R.string.capturing_in_progress, false)
      }
      return
    }
    capturing = true
    // If the overlay service runs but is not yet bound, scheduling waits for onBound so
    // scheduleCapture can hide the overlay before the shot.
    if (OverlayWindowService.isRunning && overlayService == null) {
      overlayConnector.bind(object : OverlayServiceBinder.BindListener {
        override fun onBound(service: OverlayWindowService) {
          overlayService = service
          scheduleCapture(req)
        }

        override fun onUnbound() {
          overlayService = null
        }
      })
    } else {
      scheduleCapture(req)
    }
  }

  /**
   * Receives the projection returned by the permission activity. Any previous session is released
   * first so the new projection does not overlap old displays or recorders.
   */
  fun onProjectionGranted(mediaProjection: MediaProjection?) {
    if (mediaProjection == null) {
      ToastUtils.showToastResource(R.string.error_capturing_screen, false)
      return
    }
    updateOverlay(false)
    releaseResources(false)

    projection = mediaProjection
    // The stop callback is registered for screenshot requests, and for recordings only when
    // singleUseProjection is set.
    if (request != null && (AppFlags.singleUseProjection || !request!!.paused)) {
      mediaProjection.registerCallback(projectionCallback, mainHandler)
    }
    if (request != null && request!!.paused) {
      // With the OS-default-recorder setting off, recording goes through ScreenRecorder, which is
      // started right here and returns without creating a virtualDisplay.
      if (!ScreenshotSettings.recordingByOsDefaultRecorder.value) {
        screenRecorder = createScreenRecorder(mediaProjection, request!!.fileName, false)
        if (AppFlags.singleUseProjection) {
          projectionIntent = null
        }
        if (screenRecorder == null) {
          updateOverlay(true)
          releaseResources(false)
          return
        }
        screenRecorder!!.start()
        capturing = true
        return
      }

      // Start screen recording
      mediaRecorder = createMediaRecorder(request!!.fileName)
      if (mediaRecorder == null) {
        ToastUtils.showToastResource(R.string.error_capturing_screen, false)
        updateOverlay(true)
        releaseResources(false)
        return
      }
      // The virtual display renders into the recorder's surface; if it cannot be created, control
      // falls through to the null check below, which shows the error toast.
      virtualDisplay = createRecorderDisplay(mediaRecorder!!)
      // The notification update is broadcast only after start succeeds; a failing start tears
      // everything down again.
      if (virtualDisplay != null) {
        try {
          mediaRecorder!!.start()
          LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_NOTIFICATION_UPDATE"))
        } catch (e: Exception) {
          ToastUtils.showToastResource(R.string.error_capturing_screen, false)
          updateOverlay(true)
          releaseResources(false)
          Logger.error(TAG, "mediaRecorder.start 2", e)
          return
        }
        refreshNotification()
      }
    } else {
      // Screenshot requests only create the display here; the frame itself arrives later in
      // ScreenshotImageListener.
      virtualDisplay = captureScreenshot()
    }

    // Reached with a null display after a failed display creation, on either the screenshot or the
    // recording path.
    if (virtualDisplay == null) {
      ToastUtils.showToastResource(R.string.error_capturing_screen, false)
      return
    }
    capturing = true
  }

  /**
   * Converts the recording settings to the required parameters for
   * preparing MediaRecorder component
   */
  fun createMediaRecorder(
    filename: String?
  ): MediaRecorder? {
    // Prepares a MediaRecorder for a recording and returns it without starting it, or null when
    // any step throws. The encoding choice follows a stored compatibility level that steps down
    // after failures.
    val mContext = context
    ScreenshotUtils.logAnalyticsEvent(mContext, "capture_manager_media_recorder")
    // Audio is recorded only when an audio source is configured and RECORD_AUDIO is granted.
    val enableAudioRecording = ScreenshotSettings.getRecordingAudioSource() > 0 && PermissionUtils.hasPermission(
      android.Manifest.permission.RECORD_AUDIO
    )
    // Set the resolution as given in the settings
    val displayWidth = ScaleUtils.pointFor(
      ScreenshotSettings.recordingResolutionWidth.value
    )
    // Get desired display dimension
    val width: Int = displayWidth.x
    val height: Int = displayWidth.y
    // Build CamcorderProfile and reset values
    val compat: Int = ScreenshotSettings.recordingBackCompatStateV2.value
    var audioCodec: Int
    var videoCodec: Int
    var outputFormat: Int
    var recordingFrameRate: Int = ScreenshotSettings.recordingFrameRate.value
    var recordingBitRate: Int = ScreenshotSettings.recordingBitRate.value
    val quality_level: Int
    val audioBitRate: Int
    val audioSampleRate: Int
    var profile: CamcorderProfile?
    when (compat) {
      10, 11 -> {
        outputFormat = MediaRecorder.OutputFormat.MPEG_4
        videoCodec = if ((ScreenshotSettings.useHevcVideoEncoder.value)
        ) MediaRecorder.VideoEncoder.HEVC else MediaRecorder.VideoEncoder.H264
        profile = getCamcorderProfile(CamcorderProfile.QUALITY_1080P)
        if (profile == null) {
          profile = getCamcorderProfile(CamcorderProfile.QUALITY_720P)
        }
        audioCodec = MediaRecorder.AudioEncoder.AAC
        recordingFrameRate = 30
      }

      20, 21 -> {
        outputFormat = MediaRecorder.OutputFormat.THREE_GPP
        videoCodec = if ((ScreenshotSettings.useHevcVideoEncoder.value)
        ) MediaRecorder.VideoEncoder.H264 else MediaRecorder.VideoEncoder.MPEG_4_SP
        profile = getCamcorderProfile(CamcorderProfile.QUALITY_720P)
        if (profile == null) {
          profile = getCamcorderProfile(CamcorderProfile.QUALITY_480P)
        }
        audioCodec = MediaRecorder.AudioEncoder.AMR_NB
        recordingFrameRate = 30
      }

      30, 31, 32 -> {
        outputFormat = MediaRecorder.OutputFormat.DEFAULT
        videoCodec = MediaRecorder.VideoEncoder.DEFAULT
        profile = getCamcorderProfile(CamcorderProfile.QUALITY_480P)
        if (profile == null) {
          profile = getCamcorderProfile(CamcorderProfile.QUALITY_LOW)
        }
        audioCodec = MediaRecorder.AudioEncoder.DEFAULT
        recordingFrameRate = 30
      }

      else -> {
        outputFormat = MediaRecorder.OutputFormat.MPEG_4
        videoCodec = if ((ScreenshotSettings.useHevcVideoEncoder.value)
        ) MediaRecorder.VideoEncoder.HEVC else MediaRecorder.VideoEncoder.H264
        profile = null
        audioCodec = MediaRecorder.AudioEncoder.AAC
      }
    }
    // A found profile overrides format and codecs, and caps bitrate and frame rate. For example, a
    // 16,000,000 bps setting against a profile's 12,000,000 yields 12,000,000. Audio is capped at
    // 44,100 Hz and 130,000 bps.
    if (profile != null) {
      quality_level = profile.quality
      outputFormat = profile.fileFormat
      videoCodec = profile.videoCodec
      if (recordingBitRate > profile.videoBitRate) {
        recordingBitRate = profile.videoBitRate
      }
      if (recordingFrameRate > profile.videoFrameRate) {
        recordingFrameRate = profile.videoFrameRate
      }
      audioCodec = profile.audioCodec
      audioSampleRate = min(profile.audioSampleRate, 44100)
      audioBitRate = min(profile.audioBitRate, 130000)
    } else {
      // old default
      quality_level = -1
      audioSampleRate = 44100
      audioBitRate = 130000
    }
    // Declared outside the try so the catch block can release the recorder and close whatever was
    // opened before the failure.
    var recorder: MediaRecorder? = null
    var output: FileDescriptor? = null
    var outputFile: File? = null
    var outputPfd: ParcelFileDescriptor? = null
    var pendingEntry: PendingMediaEntry? = null
    try {
      recorder = MediaRecorder()
      // MediaRecorder needs its sources set before setOutputFormat, and the output, size, encoders
      // and rates after it but before prepare; the calls below keep that order.
      if (enableAudioRecording) {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
      }
      recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
      recorder.setOutputFormat(outputFormat)
      // Output is tried in order: a document Uri from findVideoDocumentFile, then a MediaStore
      // entry when useMediaStore is set, then a plain file. Each option records its location on
      // request for the later notification and cleanup.
      val storageInfo = CommonUtils.findVideoDocumentFile(
        mContext, filename
      )
      if (storageInfo != null) {
        try {
          val pfd = mContext.contentResolver.openFileDescriptor(
            storageInfo
              .uri, "w"
          )!!
          output = pfd.fileDescriptor
          outputPfd = pfd
          if (request != null) {
            request!!.uriString = storageInfo.uri.toString()
          }
        } catch (e2: Exception) {
        }
      }
      if (output == null && AppFlags.useMediaStore) {
        val ret = MediaStoreWriter.create(
          mContext, filename, Date(),
          Point(0, 0), ScreenshotSettings.savePath.value
        )
        // Keeping the entry in request.storageInfo lets finishCapture clear its pending state and
        // close its descriptor.
        if (ret is PendingMediaEntry) {
          output = ret.descriptor.fileDescriptor
          pendingEntry = ret
          if (request != null) {
            request!!.uriString = ret.uri.toString()
            request!!.storageInfo = ret
          }
        }
      }

      // The file path is used only when neither descriptor could be obtained.
      if (output != null) {
        recorder.setOutputFile(output)
      } else {
        // Set the output file
        outputFile = ScreenshotSettings.getShotPathOnScoped2(filename, true)
        recorder.setOutputFile(outputFile.absolutePath)
        if (request != null) {
          request!!.filePath = outputFile.absolutePath
        }
      }
      // Video
      recorder.setVideoSize(width, height)
      recorder.setVideoEncoder(videoCodec)
      recorder.setVideoEncodingBitRate(recordingBitRate)
      recorder.setVideoFrameRate(recordingFrameRate)
      if (enableAudioRecording) {
        // Audio
        recorder.setAudioEncoder(audioCodec)
        recorder.setAudioChannels(1)
        recorder.setAudioSamplingRate(audioSampleRate)
        recorder.setAudioEncodingBitRate(audioBitRate)
      }
      // Set orientation
      val windowManager = (
        mContext.getSystemService(
          Context.WINDOW_SERVICE
        )
          as WindowManager
      )
      // The orientation hint is looked up in rotationMap from the current display rotation.
      val rotation = windowManager.defaultDisplay.rotation
      val orientation = rotationMap.get(rotation + 90)
      recorder.setOrientationHint(orientation)
      // prepare is where an unsupported format or codec usually throws IOException, which moves
      // the compatibility level down in the catch block.
      recorder.prepare()
      // Runtime errors after prepare show a toast, log the codes and go through finishCapture,
      // which restores the overlay and releases the recorder.
      recorder.setOnErrorListener { _, what, extra ->
        ScreenshotUtils.logAnalyticsEvent(
          context, "capture_manager_media_recorder_error1"
        )
        ToastUtils.showToastResource(R.string.error_capturing_screen, false)
        val msg = String.format(
          "MediaRecorder.OnError what=%d extra=%d", what, extra
        )
        if (Logger.isLoggable(4)) {
          Logger.log(2, TAG, null, msg, null)
        }
        finishCapture()
      }
      // A successful prepare at level 10, 20 or 30 is stored as 11, 21 or 31, so that level is
      // kept for later recordings.
      when (compat) {
        10 -> {
          ScreenshotSettings.recordingBackCompatStateV2.setValue(11)
          Logger.debug(
            TAG,
            "recordingBackCompatState=10 prepare ok, quality_level=$quality_level"
          )
        }
        20 -> {
          ScreenshotSettings.recordingBackCompatStateV2.setValue(21)
          Logger.debug(
            TAG,
            "recordingBackCompatState=20 prepare ok, quality_level=$quality_level"
          )
        }
        30 -> {
          ScreenshotSettings.recordingBackCompatStateV2.setValue(31)
          Logger.debug(
            TAG,
            "recordingBackCompatState=30 prepare ok, quality_level=$quality_level"
          )
        }
      }
      return recorder
    } catch (e: Exception) {
      // Cleanup errors are swallowed so the original exception still drives the logging and the
      // fallback below.
      ScreenshotUtils.logAnalyticsEvent(mContext, "capture_manager_media_recorder_error0")
      try {
        recorder?.release()
        outputPfd?.close()
        pendingEntry?.descriptor?.close()
      } catch (ignored: Exception) {
      }
      // When MediaRecorder setting is wrong, log what is happened
      if (outputFile != null) {
        val file = outputFile
        val outFilePath = file.absolutePath
        val sb = StringBuilderPool.obtain()
        // Paths containing the package name skip the storage-permission and file-existence checks
        // below.
        val isSelfDirectory = outFilePath != null && outFilePath
          .contains(AppUtils.getAppContext().packageName)
        sb.append(" createMediaRecorder: recordingSound->")
        sb.append(enableAudioRecording)
        sb.append("\nrecordingBackCompatState->")
        sb.append(compat)
        sb.append("\nquality_level->")
        sb.append(quality_level)
        sb.append("\nframeRate->")
        sb.append(recordingFrameRate)
        sb.append("\noutputFilePath.notEmpty->")
        sb.append(!TextUtils.isEmpty(outFilePath))
        if (!isSelfDirectory) {
          val hasPermission = PermissionUtils.hasPermission(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
          )
          sb.append("\nhasStoragePermission->")
          sb.append(hasPermission)
          val isEmpty = TextUtils.isEmpty(outFilePath)
          sb.append("\noutputFilePath.isLength->")
          sb.append(!isEmpty)
          if (!isEmpty) {
            val isFileExist = file.exists()
            sb.append("\noutputFilePath.exist->")
            sb.append(isFileExist)
            if (isFileExist) {
              sb.append("\noutputFilePath.size->")
              sb.append(
                file.length()
              )
            }
          }
        }

        // release returns the built text and hands the builder back to the pool.
        Logger.error(TAG, StringBuilderPool.release(sb), e)
      }
      // Something happened so fallback to a compatible mode
      if (e is IOException) {
        if (compat == 0) {
          ScreenshotSettings.recordingBackCompatStateV2.setValue(10)
        } else if (compat == 10 || compat == 11) {
          ScreenshotSettings.recordingBackCompatStateV2.setValue(20)
        } else if (compat == 20 || compat == 21) {
          ScreenshotSettings.recordingBackCompatStateV2.setValue(30)
        } else if (compat == 30 || compat == 31) {
          ScreenshotSettings.recordingBackCompatStateV2.setValue(32)
        }
      }
    }
    return null
  }

  fun createScreenRecorder(
    projection: MediaProjection,
    fileName: String?,
    isShaking: Boolean
  ): ScreenRecorder? {
    // Builds a ScreenRecorder from the current settings without starting it; callers invoke start.
    val mContext = context
    ScreenshotUtils.logAnalyticsEvent(mContext, "capture_manager_screen_recorder")
    // Set the resolution as given in the settings
    val displayWidth = ScaleUtils.pointFor(
      ScreenshotSettings.recordingResolutionWidth.value
    )
    // Get desired display dimension
    val width = displayWidth.x
    val height = displayWidth.y
    val recordingFrameRate: Int = ScreenshotSettings.recordingFrameRate.value
    val recordingBitRate: Int = ScreenshotSettings.recordingBitRate.value
    val usedFallbackCodec = AtomicBoolean(false)
    val mimeType: String
    var codecName: String?
    if ((ScreenshotSettings.useHevcVideoEncoder.value)
    ) {
      mimeType = "video/hevc"
      codecName = null
    } else {
      val avcVideoCodecNameSetting = ScreenshotSettings.avcVideoCodecName
      codecName = avcVideoCodecNameSetting.value
      if (TextUtils.isEmpty(codecName)) {
        val videoCodecSettingFlagSetting = ScreenshotSettings.videoCodecSettingFlag
        if (videoCodecSettingFlagSetting.value == -1) {
          try {
            ScreenshotUtils.chooseAvcEncoder()
            codecName = avcVideoCodecNameSetting.value
          } catch (e: Exception) {
            videoCodecSettingFlagSetting.setValue(-2)
          }
        }
        if (TextUtils.isEmpty(codecName)) {
          usedFallbackCodec.set(true)
          codecName = "OMX.qcom.video.encoder.avc"
        }
      }
      mimeType = "video/avc"
    }
    val config = VideoEncodeConfig(
      width, height,
      recordingBitRate, recordingFrameRate, codecName, mimeType
    )

    // Audio is set up only when an audio source is configured and RECORD_AUDIO is granted;
    // otherwise no AudioRecorder is attached.
    val audioRecordInfo =
      if ((ScreenshotSettings.getRecordingAudioSource() > 0 &&
          PermissionUtils.hasPermission(android.Manifest.permission.RECORD_AUDIO))
      )
        AudioEncodeConfig()
      else
        null

    var output: FileDescriptor? = null
    var outputFile: File? = null
    // Same destination order as createMediaRecorder, but a failing MediaStore insert here cancels
    // with a toast and null instead of falling back to a file.
    val storageInfo = CommonUtils.findVideoDocumentFile(
      mContext, fileName
    )
    if (storageInfo != null) {
      try {
        val pfd = mContext.contentResolver.openFileDescriptor(
          storageInfo
            .uri, "w"
        )!!
        output = pfd.fileDescriptor
        try {
          if (request != null) {
            request!!.uriString = storageInfo.uri.toString()
          }
        } catch (ignored: Exception) {
        }
      } catch (e: Exception) {
      }
    }

    if (output == null && AppFlags.useMediaStore) {
      try {
        val ret = MediaStoreWriter.create(
          mContext, fileName, Date(),
          Point(0, 0), ScreenshotSettings.savePath.value
        )
        if (ret is PendingMediaEntry) {
          output = ret.descriptor.fileDescriptor
          if (request != null) {
            request!!.uriString = ret.uri.toString()
            request!!.storageInfo = ret
          }
        } else {
          throw RuntimeException("failed to MediaStore API operation")
        }
      } catch (mediaStoreError: Exception) {
        ToastUtils.showToast(Toast.LENGTH_SHORT, mediaStoreError.message, false)
        return null // cancel
      }
    }

    // On the file route, ScreenRecorder gets outputFile and a null descriptor.
    if (output == null) {
      // Set the output file
      outputFile = ScreenshotSettings.getShotPathOnScoped2(fileName, true)
      if (request != null) {
        request!!.filePath = outputFile.absolutePath
      }
    }

    // Internal state starts as empty queues, track indices -1, muxer not started and both flags
    // false, which is what stopRecording's running check relies on.
    val recorder =
      ScreenRecorder()
    recorder.videoFormat = null
    recorder.audioFormat = null
    recorder.videoTrack = -1
    recorder.audioTrack = -1
    recorder.muxerStarted = false
    recorder.quitRequested = AtomicBoolean(false)
    recorder.running = AtomicBoolean(false)
    recorder.projectionCallback = ScreenRecorder.ProjectionCallback(recorder)
    recorder.pendingVideoBuffers = LinkedList()
    recorder.pendingAudioBuffers = LinkedList()
    recorder.pendingVideoInfos = LinkedList()
    recorder.pendingAudioInfos = LinkedList()

    recorder.width = config.width
    recorder.height = config.height
    recorder.dpi = densityDpi
    recorder.projection = projection
    recorder.outputDescriptor = output
    recorder.outputFile = outputFile
    // The encoder takes its codec name at construction, so a null name on the HEVC branch is
    // passed through unchanged.
    val videoEncoder = VideoEncoder(config.codecName)
    videoEncoder.config = config
    recorder.videoEncoder = videoEncoder

    // The audio recorder gets the projection along with its encode config.
    recorder.audioRecorder = if (audioRecordInfo != null)
      AudioRecorder(
        audioRecordInfo, projection
      )
    else
      null

    recorder.callback = object : ScreenRecorder.Callback() {
      var startTime: Long = 0
      var started = false
    }

    return recorder
  }

  /**
   * Publishes a finished MediaRecorder recording; stopRecording calls it with "\n" as suffix.
   * Nothing happens without a request or when it has neither a file path nor a Uri.
   */
  fun onRecordingFinished(suffix: String) {
    if (request != null) {
      if (TextUtils.isEmpty(request!!.filePath) &&
        TextUtils.isEmpty(request!!.uriString)
      ) {
        return
      }
      val imagePath = request!!.filePath
      val imageUri = request!!.uriString
      val mContext = context
      // Prefers the file path and otherwise resolves a path from the stored Uri; both may end up
      // null.
      val openablePath = imagePath ?: ImageUtils.getPathFromUri(mContext, Uri.parse(imageUri))
      if (!ScreenshotSettings.shouldHideImageFromGallery() && imagePath != null) {
        FileUtils.scanMediaFile(File(imagePath))
      }

      val actionAfterCapture = ScreenshotSettings.actionAfterCapture
      // shouldShow is false only for action 3.
      val shouldShow = actionAfterCapture.value != 3

      if (openablePath != null) {
        FileUtils.scanMediaFile(File(openablePath))
      }
      val notificationScreenshotSetting = ScreenshotSettings.showNotificationScreenshot
      if (notificationScreenshotSetting.value) {
        // The three PendingIntents use base, base+1 and base+2 as request codes, so
        // FLAG_UPDATE_CURRENT does not merge them with each other.
        val baseRequestCode = Math.abs((System.currentTimeMillis() % Int.MAX_VALUE).toInt())
        val pendingIntentDelete =
          PendingIntent.getBroadcast(
            mContext, baseRequestCode,
            NotificationEventReceiver.createDeleteMediaIntent(
              mContext, imagePath, imageUri, 2
            ),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
          )

        // With editViaActivity the tap opens PhotoViewerActivity directly; otherwise
        // NotificationEventReceiver handles it as a broadcast.
        val pendingIntent =
          if (AppFlags.editViaActivity){
            PendingIntent.getActivity(
              mContext,
              baseRequestCode + 1,
              PhotoViewerActivity.createViewerIntent(
                mContext, imagePath, imageUri, true, false
              ),
              PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
          }else{
            PendingIntent.getBroadcast(
              mContext,
              baseRequestCode + 1,
              NotificationEventReceiver.createOpenViewerIntent(
                mContext, imagePath, imageUri
              ),
              PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
          }


        val pendingIntentShare = PendingIntent.getBroadcast(
          mContext,
          baseRequestCode + 2,
          NotificationEventReceiver.createShareMediaIntent(
            mContext, imagePath, imageUri, true, 2
          ),
          PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(
          mContext, mContext.packageName
        )
        // Actions are added straight to the builder's action list before build.
        val actions = builder.mActions
        builder.setSmallIcon(R.drawable.ic_stat_notification_screenshot)
        builder.setTicker(mContext.getString(R.string.notification_screenshot_title))
        builder.setContentText(
          mContext.getString(R.string.notification_screenshot_title)
        )
        builder.setContentTitle(
          mContext.getString(R.string.notification_screenshot_long_text)
        )
        builder.setContentIntent(pendingIntent)
        builder.setAutoCancel(true)
        builder.setColor(Color.WHITE)
        builder.setPriority(ScreenshotSettings.getStatusBarOffset())
        actions.add(
          NotificationCompat.Action(
            R.drawable.ic_fluent_edit,
            mContext.getString(R.string.edit_screenshot),
            pendingIntent
          )
        )
        actions.add(
          NotificationCompat.Action(
            R.drawable.ic_fluent_share,
            mContext.getString(R.string.share), pendingIntentShare
          )
        )
        val notification = builder.build()
        val nm = mContext.getSystemService(Context.NOTIFICATION_SERVICE)
          as NotificationManager
        // Id 2 matches the id given to the delete and share intents and the notification_id extra
        // broadcast below.
        nm.notify(2, notification)
      }

      // Action 2 or 4 opens PhotoViewerActivity and 3 hands the file or Uri to openMedia; any
      // other value broadcasts ACTION_PHOTO_VIEW_CHANGED, and value 1 shows a toast first.
      if (actionAfterCapture.value == 4 ||
        actionAfterCapture.value == 2
      ) {
        PhotoViewerActivity.start(
          mContext, imagePath, imageUri, false
        )
      } else if (actionAfterCapture.value == 3) {
        ImageUtils.openMedia(
          mContext,
          if (!TextUtils.isEmpty(imagePath)) Uri.fromFile(File(imagePath)) else Uri.parse(imageUri)
        )
      } else {
        if (actionAfterCapture.value == 1) {
          val text = mContext.getString(R.string.copied_to_clipboard)
          // With suffix "\n" the toast reads the copied text, a blank line, then the path.
          val body = "$text\n$suffix$openablePath"
          ToastUtils.showToast(Toast.LENGTH_SHORT, body, false)
        }

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
          Intent(
            "ACTION_PHOTO_VIEW_CHANGED"
          ).putExtra("is_show", true)
            .putExtra(
              "open_inapp_viewer",
              shouldShow
            )
            .putExtra(
              "notification_id",
              if (notificationScreenshotSetting.value) 2 else 0
            )
            .putExtra(
              "path",
              imagePath
            )
            .putExtra(
              "uri_str",
              imageUri
            )
        )
      }
      // isEmpty(null) is true, so paused becomes false; with fileName cleared, the request no
      // longer selects the recording path.
      request!!.paused = !TextUtils.isEmpty(null)
      request!!.fileName = null

      ScreenshotSettings.videoRecordingCount.setValue(
        ScreenshotSettings.videoRecordingCount.value + 1
      )
      refreshNotification()
    }
  }


  /**
   * Starts a screenshot by mirroring the screen into a new ImageReader at full real size. Returns
   * the display, or null after any failure. In every case, the finally block drops the stored
   * intent when singleUseProjection is set.
   */
  fun captureScreenshot(): VirtualDisplay? {
    try {
      val fullyRealSize: Point = Point()
      DisplayUtils.getRealScreenSize(context, fullyRealSize)
      val real_display_width = fullyRealSize.x
      val real_display_height = fullyRealSize.y
      // Create a new instance rather than assigning a new surface to previous one
      val reader = ImageReader.newInstance(
        real_display_width, real_display_height,
        PixelFormat.RGBA_8888, 2
      )
      // Any previous reader is closed first, and the timing fields are updated for logging.
      setImageReader(reader)
      newReaderNanos = System.nanoTime()
      val listener = ScreenshotImageListener()
      reader.setOnImageAvailableListener(
        listener, backgroundHandler
      )
      // Create virtual display depending on device width / height
      return projection!!.createVirtualDisplay(
        "Screenshot touch", real_display_width,
        real_display_height, densityDpi,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null,
        backgroundHandler
      )
    } catch (e: Exception) {
      // something happened when captureScreenshot
      if (e is SecurityException) {
        projectionIntent = null
        releaseResources(false)
      } else {
        Logger.error(TAG, "1", e)
      }
    } finally {
      if (AppFlags.singleUseProjection) {
        projectionIntent = null
      }
    }
    return null
  }

  /**
   * Mirrors the screen into the prepared recorder's surface at the configured recording size.
   * Returns null on failure, with the same intent handling as captureScreenshot.
   */
  fun createRecorderDisplay(mediaRecorder: MediaRecorder): VirtualDisplay? {
    try {
      // Create virtual display depending on device width / height
      val displayWidth = ScaleUtils.pointFor(
        ScreenshotSettings.recordingResolutionWidth.value
      )
      return projection!!.createVirtualDisplay(
        "Screenshot touch", displayWidth.x,
        displayWidth.y, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
        mediaRecorder.surface, null, backgroundHandler
      )
    } catch (e: Exception) {
      // something happened when createRecorderDisplay
      if (e is SecurityException) {
        projectionIntent = null
        releaseResources(false)
      } else {
        Logger.error(TAG, "1", e)
      }
    } finally {
      if (AppFlags.singleUseProjection) {
        projectionIntent = null
      }
    }
    return null
  }

  fun isRecording(): Boolean {
    // True for either recorder type, which startCapture and toggleCapture use to tell a running
    // recording apart.
    return mediaRecorder != null || screenRecorder != null
  }

  /**
   * Receives reader frames on backgroundHandler and saves only the first usable one. With
   * android13Workaround it first checks that frame for blackness and may wait for another.
   */
  inner class ScreenshotImageListener : ImageReader.OnImageAvailableListener {
    @JvmField
    val outer = this@CaptureManager
    /**
     * Set once a frame is taken or the timeout fires; later callbacks return without doing
     * anything.
     */
    var handled = false
    /**
     * Starts true only under android13Workaround and is cleared on the first callback, so the
     * black check runs at most once per listener.
     */
    var blackCheckPending = AppFlags.android13Workaround
    var skipped = false
    /**
     * Pending timeout posted after a skipped frame; it is removed once a frame is handled.
     */
    var retryTask: ReaderTimeoutTask? = null

    /**
     * Posted 3 s after a skipped frame; if nothing was handled by then, it marks the listener
     * handled, closes the reader and posts MultiTaskRunnable(this, 0) to the main thread.
     */
    inner class ReaderTimeoutTask(
      val reader: ImageReader
    ) : Runnable {
      @JvmField
      val outer = this@ScreenshotImageListener

      override fun run() {
        if (!handled) {
          handled = true
          reader.close()
          mainHandler.post(MultiTaskRunnable(this, 0))
        }
      }
    }

    /**
     * Returns null when the first plane has no buffer. The bitmap is first made as wide as the row
     * stride, then cropped. Example: width 1080, pixelStride 4, rowStride 4352 gives padding 32
     * and bw 1088; the 1088-wide bitmap is cropped to 1080.
     */
    fun imageToBitmap(
      image: Image
    ): Bitmap? {
      val planes = image.planes
      if (planes[0].buffer == null) {
        return null
      }
      val w = image.width
      val h = image.height
      val ps = planes[0].pixelStride
      val rowPadding = planes[0].rowStride - ps * w
      val buffer = planes[0].buffer
      buffer.rewind()
      // the bitmap width covers the whole row stride, including its padding
      val bw = rowPadding / ps + w
      var bfb = Bitmap.createBitmap(bw, h, Bitmap.Config.ARGB_8888)
      bfb.copyPixelsFromBuffer(buffer)
      if (bw != w) {
        val ts = Bitmap.createBitmap(bfb, 0, 0, w, h)
        // createBitmap may return the source itself, so the source is recycled only when a
        // distinct copy came back.
        if (ts != null && (bfb !== ts)) {
          bfb.recycle()
          bfb = ts
        }
      }
      return bfb
    }


    /**
     * Compares only RGB, with alpha forced to 255, and requires four components; any other color
     * space counts as not black.
     */
    fun isBlackPixel(
      bfb: Bitmap, x: Int, y: Int
    ): Boolean {
      val rc = bfb.getColor(x, y)
      // components are in 0..1, scale them to 0..255
      return rc.componentCount == 4 &&
        Color.argb(
          255,
          (rc.red() * 255).toInt(),
          (rc.green() * 255).toInt(),
          (rc.blue() * 255).toInt()
        ) == Color.BLACK
    }

    /**
     * Example: a reader created at 0 ns and replaced at 50,000,000 ns gives
     * oldReaderLiveTimeMs=50.
     */
    fun readerTimingInfo(): String {
      val unit = TimeUnit.NANOSECONDS
      return "oldReaderLiveTimeMs=" + unit.toMillis(replacedReaderNanos - oldReaderNanos) +
        ", readerSwitchTimeMs=" + unit.toMillis(newReaderNanos - oldReaderNanos)
    }

    override fun onImageAvailable(reader: ImageReader) {
      var image: Image? = null
      // Samples the four corners and the centre; if all five are black, the first frame is closed
      // and the next queued frame is taken instead.
      if (AppFlags.android13Workaround && blackCheckPending) {
        blackCheckPending = false
        try {
          image = reader.acquireNextImage()
          if (image != null) {
            val bfb = imageToBitmap(image)
            if (bfb != null) {
              val width = bfb.width
              val height = bfb.height
              if (isBlackPixel(bfb, 0, 0) &&
                isBlackPixel(bfb, 0, height - 1) &&
                isBlackPixel(bfb, width - 1, height - 1) &&
                isBlackPixel(bfb, width - 1, 0) &&
                isBlackPixel(bfb, width / 2, height / 2)
              ) {
                // the first frame is black: drop it and take the next one
                image.close()
                image = reader.acquireNextImage()
                if (image != null) {
                  ScreenshotUtils.logAnalyticsEvent(context, "app201_black_second")
                }
              } else {
                ScreenshotUtils.logAnalyticsEvent(context, "app201_black_first")
              }
              // Only the sample bitmap is recycled; the chosen image stays open for the save path
              // below.
              bfb.recycle()
            } else {
              image = null
            }
          }
        } catch (imgErr: Exception) {
          image = null
        }
        // With no usable frame, it schedules the timeout, broadcasts
        // ACTION_START_SCREENSHOT_ANDROID13 and returns without setting handled, so a later
        // callback, with the check now off, can take the frame.
        if (image == null) {
          val task = ReaderTimeoutTask(reader)
          retryTask = task
          backgroundHandler.postDelayed(task, 3000)
          val mContext = context
          CommonUtils2.sendAction("ACTION_START_SCREENSHOT_ANDROID13", LocalBroadcastManager.getInstance(mContext))
          skipped = true
          ScreenshotUtils.logAnalyticsEvent(mContext, "app201_black_skip")
          return
        }
      }

      if (handled) {
        return
      }
      handled = true

      // The timeout must be cancelled, or it would close the reader while the frame is being
      // saved.
      retryTask?.also {
        backgroundHandler.removeCallbacks(it)
        retryTask = null
      }

      try {
        // false means the reader was already replaced; only timing is logged and the capture
        // continues.
        if (!detachReader(this@CaptureManager, reader)) {
          val msg = readerTimingInfo()
          if (Logger.isLoggable(4)) {
            Logger.log(2, "CaptureManager.imageReaderDiff", null, msg, null)
          }
        }
        if (image == null) {
          image = reader.acquireNextImage()
        }
        if (image == null) {
          return
        }
        // The notification refresh is sent as soon as a frame exists, before conversion and
        // saving.
        refreshNotification()

        // One retry after finalization and GC; a second OutOfMemoryError is not an Exception, so
        // it passes all the catches below while finally still runs.
        val bitmap = try {
          imageToBitmap(image)
        } catch (e: OutOfMemoryError) {
          System.runFinalization()
          System.gc()
          imageToBitmap(image)
        }

        var accessibilityNodeInfo: NodeTree? = null
        // Node data from the accessibility service is attached only when the flag is set and the
        // service is running; errors leave it null.
        if (AppFlags.nodeInfoForProjectionShot) {
          val svc = MyAccessibilityService.instance
          if (svc != null) {
            try {
              accessibilityNodeInfo = BrowserUtils.getUrlFromNode(svc.rootInActiveWindow)
            } catch (ignored: Exception) {
            }
          }
        }

        // A null bitmap makes the !! throw NullPointerException, which the RuntimeException branch
        // reports.
        SaveImageTask(
          context, request, bitmap!!,
          accessibilityNodeInfo
        ).execute(null)
      } catch (e: NoSuchMethodError) {
        ToastUtils.showToastResource(R.string.error_capture_failed, false)
      } catch (e: UnsupportedOperationException) {
        ToastUtils.showToastResource(R.string.error_capture_failed, false)
      } catch (e: IllegalStateException) {
        Logger.report("CaptureManager.IllegalStateException", readerTimingInfo(), e)
      } catch (e: RuntimeException) {
        Logger.report("CaptureManager.RuntimeException", readerTimingInfo(), e)
      } catch (e: Exception) {
        Logger.report("CaptureManager.Exception", readerTimingInfo(), e)
      } finally {
        // Closing the image, removing the listener and closing the reader always run, even after a
        // failure; overlay restore and release are then posted to the main thread with hideDotView
        // true.
        try {
          image?.close()
          reader.setOnImageAvailableListener(
            null,
            null
          )
          reader.close()
        } catch (e: Exception) {
          Logger.warn("CaptureManager.reader_close", e)
        }
        mainHandler.post {
          updateOverlay(true)
          releaseResources(true)
        }
      }
    }

  }

  /**
   * Synchronized on the manager, the same monitor detachReader uses, so replacement and detach
   * cannot interleave.
   */
  @Synchronized
  fun setImageReader(newImageReader: ImageReader) {
    val prev: ImageReader? = imageReader
    if (prev != null) {
      prev.setOnImageAvailableListener(null, null)
      prev.close()
      oldReaderNanos = newReaderNanos
      replacedReaderNanos = System.nanoTime()
    }
    imageReader = newImageReader
  }

  /**
   * Stores the request, hides the overlay and runs the capture after max(delayMs, 100) ms; a delay
   * of 0 becomes 100 and 2500 stays 2500.
   */
  fun scheduleCapture(req: CaptureSettings) {
    request = req
    if (ScreenshotSettings.showOverlayIcon.value) {
      overlayService?.hideOverlay()
    }
    mainHandler.postDelayed(
      {
        // The accessibility route serves screenshots only, when high resolution is requested or
        // capture-by-accessibility is enabled, and only while the service is running.
        if (AppFlags.accessibilityCapture && request != null && !request!!.paused &&
          (request!!.useHighRes || ScreenshotSettings.captureByAccessibility.value)
        ) {
          val svc = MyAccessibilityService.instance
          if (svc != null) {
            val current = request
            // Below P the task returns without taking a shot.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
              return@postDelayed
            }
            // On R and above, a non-high-res request is taken by FrameworkCalls.takeScreenshot;
            // high-res requests fall through to the global screenshot action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (
                current == null || !current.useHighRes
                )
            ) {
              var accessibilityNodeInfo: NodeTree? = null
              if (AppFlags.nodeInfoForAccessibilityShot) {
                try {
                  accessibilityNodeInfo = BrowserUtils.getUrlFromNode(
                    svc.rootInActiveWindow
                  )
                } catch (ignored: Exception) {
                }
              }
              FrameworkCalls.takeScreenshot(
                svc, svc.applicationContext.mainExecutor,
                ScreenshotCallback(svc, current, accessibilityNodeInfo)
              )
              ScreenshotUtils.logAnalyticsEvent(svc, "accessibility_shot")
              return@postDelayed
            }
            // The system screenshot action is used; the overlay comes back 1 s later when the
            // action was performed, and at once when it was refused.
            val performed = svc.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT)
            if (!performed) {
              svc.showError(-1, "accessibility_error_power_vol")
            }
            CommonExecutors.MAIN_HANDLER.postDelayed(
              { getInstance(svc).updateOverlay(true) }, if (performed) 1000L else 0L
            )
            ScreenshotUtils.logAnalyticsEvent(svc, "accessibility_power_vol")
            return@postDelayed
          }
        }
        // Projection route: any earlier session is released before a new projection is made from a
        // clone of the stored intent.
        updateOverlay(false)
        releaseResources(false)
        val mContext = context
        if (projectionIntent != null) {
          try {
            val mediaProjectionManager = (
              mContext.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE
              ) as MediaProjectionManager
              )
            projection = mediaProjectionManager.getMediaProjection(
              Activity.RESULT_OK,
              projectionIntent!!.clone() as Intent
            )

            // A null projection means the stored grant is unusable, so permission is asked for
            // again through the activity.
            if (projection == null) {
              CaptureScreenActivity.launch(
                mContext, request!!.mode
              )
              return@postDelayed
            }

            if (request != null && (
                AppFlags.singleUseProjection || !request!!.paused
                )
            ) {
              projection!!.registerCallback(projectionCallback, mainHandler)
            }
          } catch (e: Exception) {
            // IllegalStateException ends the task quietly and keeps the stored intent; other
            // failures drop the intent and ask for permission again.
            if (e is IllegalStateException) {
              return@postDelayed
            }
            Logger.error(TAG, "2", e)
            projectionIntent = null
            releaseResources(false)
            CaptureScreenActivity.launch(
              mContext, request!!.mode
            )
            return@postDelayed
          }
          // Same recording branches as onProjectionGranted, here passing true as the third
          // argument to createScreenRecorder.
          if (request!!.paused) {
            if (!ScreenshotSettings.recordingByOsDefaultRecorder.value) {
              screenRecorder = createScreenRecorder(
                projection!!, request!!.fileName, true
              )

              if (AppFlags.singleUseProjection) {
                projectionIntent = null
              }

              if (screenRecorder == null) {
                updateOverlay(true)
                releaseResources(false)
                return@postDelayed
              }
              screenRecorder!!.start()
              return@postDelayed
            }

            // Start screen recording
            mediaRecorder = createMediaRecorder(request!!.fileName)
            if (mediaRecorder == null) {
              ToastUtils.showToastResource(
                R.string.error_capturing_screen, false
              )
              updateOverlay(true)
              releaseResources(false)
              return@postDelayed
            }
            virtualDisplay = createRecorderDisplay(mediaRecorder!!)
            if (virtualDisplay != null) {
              try {
                mediaRecorder!!.start()
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                  Intent("ACTION_NOTIFICATION_UPDATE")
                )
              } catch (e: Exception) {
                ToastUtils.showToastResource(
                  R.string.error_capturing_screen, false
                )
                updateOverlay(true)
                releaseResources(false)
                Logger.error(TAG, "mediaRecorder.start 1", e)
                return@postDelayed
              }
              refreshNotification()
            }
          } else {
            virtualDisplay = captureScreenshot() // take shot now..
          }

          // Success ends here; a null display, or no stored intent, falls through to launching
          // CaptureScreenActivity for a new grant.
          if (virtualDisplay != null) return@postDelayed // done.
        }

        CaptureScreenActivity.launch(
          mContext, request!!.mode
        )
      }, (if (req.delayMs < 100) 100 else req.delayMs).toLong()
    )
  }

  fun refreshNotification() {
    // No notification update is sent for POWER-triggered requests.
    if (request != null && (request!!.mode == CaptureTrigger.POWER)) return
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_NOTIFICATION_UPDATE"))
  }

  /**
   * For ScreenRecorder it sets quitRequested, releases directly if the recorder never ran, and
   * otherwise puts message 1 at the front of its handler queue so the stop is handled before
   * queued work; the field is nulled in every case. For MediaRecorder it finishes and publishes
   * the recording.
   */
  fun stopRecording() {
    if (screenRecorder != null) {
      try {
        screenRecorder!!.quitRequested.set(true)
        if (!screenRecorder!!.running.get()) {
          screenRecorder!!.release()
        } else {
          val msg = Message.obtain(screenRecorder!!.handler, 1, 0, 0)
          screenRecorder!!.handler.sendMessageAtFrontOfQueue(msg)
        }
      } catch (e: Exception) {
        Logger.logException(e, TAG)
      } finally {
        screenRecorder = null
      }
    }
    if (mediaRecorder != null) {
      // finishCapture reaches releaseResources, which nulls mediaRecorder before calling back into
      // stopRecording, so the nested call finds both recorders null and returns.
      finishCapture()
      onRecordingFinished("\n")
    }
  }

  /**
   * With no recording running, it builds a recording request named from buildFileBaseName plus
   * .mp4; the non-empty name makes paused true, and hasAudio follows isShaking. With a recording
   * running, it finishes it instead.
   */
  fun toggleCapture(isShaking: Boolean) {
    if (mediaRecorder == null && screenRecorder == null) {
      try {
        val req =
          CaptureSettings(CaptureTrigger.NOTIFICATION)
        val name =
          ScreenshotSettings.buildFileBaseName(
            ScreenshotSettings.appendAppIdToFilenameFlag.value,
            null
          ) + ".mp4"
        req.paused = !TextUtils.isEmpty(name)
        req.fileName = name
        req.hasAudio = isShaking

        startCapture(req)
      } catch (e: Exception) {
        // Storage exceptions show their own message or the out-of-space text; other exceptions
        // show the generic error and are logged.
        if (e is StorageException) {
          ToastUtils.showToast(Toast.LENGTH_SHORT, e.message, true)
        } else if (e is StorageFullException) {
          ToastUtils.showToastResource(R.string.error_saving_not_enough_space, true)
        } else {
          ToastUtils.showToastResource(R.string.error_capturing_screen, false)
          Logger.logException(e, TAG)
        }
      }
    } else {
      finishCapture()
    }
  }

  /**
   * Teardown order: clear capturing, stop and release MediaRecorder, stop ScreenRecorder, detach
   * and release the display, then unregister and stop the projection. Safe to call repeatedly,
   * since each step checks for null first.
   */
  fun releaseResources(hideDotView: Boolean) {
    capturing = false
    if (mediaRecorder != null) {
      try {
        // stop is wrapped because it throws when no data was recorded; the finally block still
        // drops the reference.
        mediaRecorder!!.stop()
        mediaRecorder!!.reset()
        mediaRecorder!!.release()
      } catch (e: Exception) {
        Logger.logException(e, TAG)
      } finally {
        mediaRecorder = null
      }
    }
    stopRecording()
    if (virtualDisplay != null) {
      virtualDisplay!!.setSurface(null)
      virtualDisplay!!.release()
      virtualDisplay = null
    }
    if (projection != null) {
      try {
        // The callback is removed before stop so that stopping the projection here does not
        // re-enter releaseResources through onStop.
        projection!!.unregisterCallback(projectionCallback)
      } catch (e: ArrayIndexOutOfBoundsException) {
        Logger.warn("CaptureManager.unregisterCallback", e)
      } catch (e: ConcurrentModificationException) {
        Logger.warn("CaptureManager.unregisterCallback", e)
      }

      try {
        projection!!.stop()
      } catch (e: Exception) {
        Logger.warn("CaptureManager.stop", e)
      }
      projection = null
      // The dot-view broadcast is sent only when the caller asks for it, which the screenshot
      // listener does.
      if (AppFlags.android13Workaround && hideDotView) {
        CommonUtils2.sendAction(
          "ACTION_HIDE_DOT_VIEW_ANDROID13",
          LocalBroadcastManager.getInstance(context)
        )
      }
      if (AppFlags.singleUseProjection) {
        val mpsIntent = Intent(context, MediaProjectionService::class.java)
        context.stopService(mpsIntent)
      }
    }
  }

  /**
   * Ends any capture: shows the overlay, releases resources and broadcasts a notification update.
   * It then stops the capture service for hasAudio requests and completes a MediaStore entry if
   * one was created.
   */
  fun finishCapture() {
    updateOverlay(true)
    releaseResources(false)
    val mContext = context
    CommonUtils2.sendAction(
      "ACTION_NOTIFICATION_UPDATE", LocalBroadcastManager.getInstance(
        mContext
      )
    )

    if (request != null && request!!.hasAudio) {
      ScreenshotUtils.stopCaptureService(mContext)
    }

    if (request != null && request!!.storageInfo != null) {
      val storageInfo = request!!.storageInfo!!
      // On Q and above, the values are cleared and only IS_PENDING=0 is written, which makes the
      // entry visible to other apps.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = storageInfo.values
        if (values != null) {
          values.clear()
          values.put(MediaStore.MediaColumns.IS_PENDING, 0)
          try {
            mContext.contentResolver.update(storageInfo.uri, values, null, null)
          } catch (e: UnsupportedOperationException) {
            Logger.logException(e)
          } catch (e: IllegalStateException) {
            Logger.logException(e)
          }
        }
      }
      try {
        storageInfo.descriptor.close()
      } catch (e: IOException) {
        Logger.logException(e)
      }
      // Cleared so a second finishCapture does not update or close the entry again.
      request!!.storageInfo = null
    }
  }

  companion object {
    private const val TAG = "CaptureManager"

    /**
     * Set by getInstance; the accessibility path also reaches the manager through it.
     */
    @JvmField
    var instance: CaptureManager? = null

    /**
     * Maps Surface rotation constants to the degree values passed to setOrientationHint.
     */
    @JvmField
    val rotationMap = SparseIntArray().apply {
      // Portrait
      append(Surface.ROTATION_0, 90)
      // Reverse landscape
      append(Surface.ROTATION_90, 0)
      // Reverse portrait
      append(Surface.ROTATION_180, 270)
      // Landscape
      append(Surface.ROTATION_270, 180)
    }

    /**
     * Detaches the manager's image reader if it matches the given one.
     *
     * @param imageReader The image reader to compare with
     * @return Whether the image reader was detached
     */
    @JvmStatic
    fun detachReader(
      manager: CaptureManager,
      imageReader: ImageReader
    ): Boolean {
      // Locks the same monitor as setImageReader, and clears the field only if it still holds this
      // exact reader.
      synchronized(manager) {
        return if (manager.imageReader === imageReader) {
          manager.imageReader = null
          true
        } else {
          false
        }
      }
    }

    @JvmStatic
    fun getCamcorderProfile(
      quality: Int
    ): CamcorderProfile? {
      // Returns null when the quality has no profile or the lookup throws, so callers can try the
      // next quality.
      try {
        if (CamcorderProfile.hasProfile(quality)) {
          return CamcorderProfile.get(quality)
        }
      } catch (e: Exception) {
      }
      return null
    }

    @JvmStatic
    fun getInstance(context: Context): CaptureManager {
      if (instance == null) {
        synchronized(CaptureManager::class.java) {
          if (instance == null) {
            instance = CaptureManager(context)
          }
        }
      }
      return instance!!
    }
  }
}
