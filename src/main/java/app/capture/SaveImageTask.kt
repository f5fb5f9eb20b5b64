/*
 * Saves a captured screenshot bitmap in the background and then reports the result to the user.
 * saveImage runs first: it crops the status and navigation bars, applies the watermark and resize
 * settings, and writes the image. It tries a document tree first, then SafUtils, then a plain
 * file. Once the target path or document uri is known it calls publishProgress, and
 * onProgressUpdate shows the toast, preview or viewer that destination selects. onSaveResult then
 * settles the path's BitmapCache entry, posts the notification, sends the result broadcast and
 * turns a stored error into a toast.
 */
package app.capture

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.capture2.AvifUtils
import app.capture2.BitmapLoader
import app.capture2.CommonUtils2
import app.capture2.SafUtils
import app.capture2.SaveImageSuccess
import app.capture2.CaptureException
import app.menu.BaseApplication as ActivityTracker
import log.Logger as ErrorLogger
import app.screenshot.AppLabel
import app.screenshot.LinkTarget
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotDatabase
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.screenshot.util.ShotPathException
import app.screenshot.util.StorageFullException
import app.screenshot.util.TextWatermark
import app.support.ActivityUtils
import app.support.FileUtils
import app.support.ImageUtils
import app.support.ScreenUtils
import app.support.ToastTimer
import app.support.ToastUtils
import app.util.AppUtils
import app.viewer.ActionHandler
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.CropImageActivity
import com.draroza.screenshot.activity.DrawingActivity
import com.draroza.screenshot.activity.PhotoViewerActivity
import com.draroza.screenshot.activity.WebBrowserActivity
import com.draroza.screenshot.service.NotificationEventReceiver
import com.draroza.screenshot.service.OverlayWindowService
import concurrent.task.CommonAsyncTask
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * params is read only in onSaveResult, to stop the capture service when it has audio. callbackData
 * supplies the link listener and is also passed to the file-name builders.
 */
open class SaveImageTask(
    val context: Context,
    val params: CaptureSettings?,
    bitmap: Bitmap?,
    val callbackData: AppLabel?,
) : CommonAsyncTask<Void, Void, Uri?>() {

    /** WebBrowserActivity's page capture passes none and draws its own in saveImage. */
    lateinit var bitmap: Bitmap

    /**
     * The lateinit field is assigned only when a bitmap is passed in. Until something assigns it,
     * reading bitmap throws UninitializedPropertyAccessException, so an override of saveImage must
     * set it before any shared code touches it.
     */
    init {
        if (bitmap != null) this.bitmap = bitmap
    }

    /**
     * When non-null, every successful write records the saved uri with ScreenshotDatabase and
     * writes EXIF metadata for it, whichever storage route was used.
     */
    @JvmField
    val listener: LinkTarget? = callbackData?.link

    /**
     * Set only by the plain-file branch of saveImage, before the bytes are written.
     * onProgressUpdate and onSaveResult prefer it to uriString when it is non-empty.
     */
    @JvmField
    var filePath: String? = null
    /**
     * Set by saveToDocumentUri as soon as the document is created, which is before the image data
     * has been written into it.
     */
    @JvmField
    var uriString: String? = null
    /**
     * Made only for destinations 0 and 1. The notification also uses it as its large icon, so for
     * other destinations the notification has none.
     */
    @JvmField
    var previewBitmap: Bitmap? = null

    /**
     * Written by the background work and read by onSaveResult to pick a failure message when no
     * uri came back.
     */
    @JvmField
    var error: Exception? = null
    /**
     * Read once at construction, so changing the setting during a save does not affect this task.
     * The local destination in saveImage is a File and shadows this field there.
     */
    val destination = ScreenshotSettings.actionAfterCapture.value
    /**
     * Captured at construction; in saveImage it decides whether the navigation bar is cut from the
     * right edge or from the bottom.
     */
    val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun doInBackground(vararg params: Void): Uri? = saveImage()

    override fun onPostExecute(uri: Uri?) = onSaveResult(uri)

    /**
     * Runs on each publishProgress call. The preview and launch logic waits until filePath or
     * uriString is set, while the low-storage check at the end runs every time.
     */
    final override fun onProgressUpdate(vararg values: Void) {
        if (filePath != null || uriString != null) {
            if (previewBitmap == null) {
                if (destination == 0 || destination == 1) {
                    try {
                        // Integer halving, so a 1080x2400 capture gives a 540x1200 preview. Any
                        // throwable, including running out of memory, falls back to a drawable
                        // decoded from the app's resources.
                        previewBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, false)
                    } catch (err: Throwable) {
                        previewBitmap = BitmapFactory.decodeResource(context.resources, 2131231009)
                    }
                }
            }

            when (destination) {
                0 -> {
                    // Destination 0 gives only a text toast, and only when neither vibration nor
                    // the overlay icon already signals the capture.
                    if (!(ScreenshotSettings.vibrateWhenCapture.value || ScreenshotSettings.showOverlayIcon.value)) {
                        ToastUtils.showToastResource(R.string.capture_complete, false)
                    }
                }

                1 -> {
                    // On Android 11 and later, custom toast views are restricted. The preview is
                    // therefore handed to OverlayWindowService through a weak reference and
                    // announced with a local broadcast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        OverlayWindowService.previewBitmapRef = WeakReference(previewBitmap)
                        CommonUtils2.sendAction("ACTION_CAPTURE_TOAST_VIEW", LocalBroadcastManager.getInstance(context))
                    } else {
                        // Below Android 11 the preview is shown as a custom toast view: the image
                        // on a black background with 10 dp of padding.
                        val imageView = ImageView(context)
                        val imagePadding = ScreenUtils.dpToPxLegacy(10f)
                        imageView.setBackgroundColor(0xFF000000.toInt())
                        imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
                        imageView.setImageBitmap(previewBitmap)
                        val toast = ToastUtils.makeToast(context, "", Toast.LENGTH_SHORT)
                        // Toast only offers short and long lengths. Anything up to 2000 ms maps to
                        // short and longer settings map to long; values under 2000 ms also get the
                        // timer below.
                        toast.duration =
                            if (ScreenshotSettings.toastDurationMillis.value <= 2000) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                        toast.view = imageView
                        if (ScreenshotSettings.toastDurationMillis.value < 2000) {
                            // cancels the toast early once the configured duration has passed
                            val timer = ToastTimer(ScreenshotSettings.toastDurationMillis.value, toast)
                            toast.show()
                            timer.start()
                        } else {
                            toast.show()
                        }
                        // Registers this toast so the next capture within two seconds can cancel
                        // it instead of queuing behind it.
                        replaceToast(toast)
                    }
                }

                3, 5 -> {
                    // handled once saving has finished, in onSaveResult
                }

                else -> {
                    // A cancelled task must not open an editor or viewer for an image that is
                    // being abandoned.
                    if (cancelled.get()) return

                    // The same key, the file path or else the document uri string, is used by
                    // onSaveResult to look up BitmapCache.
                    val path = if (!TextUtils.isEmpty(filePath)) filePath else uriString
                    if (destination == 4) {
                        // The full bitmap is handed to the cache for the crop screen. This is why
                        // onSaveResult does not recycle it when destination is 4.
                        BitmapCache.Holder.INSTANCE.put(path, bitmap)
                        // prefer the visible activity so the crop screen opens in its task
                        val currentActivity: Activity? = ActivityTracker.currentActivity
                        val useActivity =
                            currentActivity != null && !ActivityUtils.isFinishingOrDestroyed(currentActivity)
                        val cropPath = if (TextUtils.isEmpty(filePath)) uriString else filePath
                        val launchContext: Context = if (useActivity) currentActivity!! else context
                        val data = Intent(launchContext, CropImageActivity::class.java)
                        data.putExtra("path", cropPath)
                        if (!useActivity) {
                            // Starting an activity from a non-activity context requires
                            // FLAG_ACTIVITY_NEW_TASK; MULTIPLE_TASK lets each launch open its own
                            // task.
                            data.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        }
                        if (useActivity) {
                            currentActivity!!.startActivity(data)
                        } else {
                            context.startActivity(data)
                        }
                    } else {
                        // The viewer reads the bitmap from the cache under the same key.
                        // onSaveResult skips recycling for destination 2, but it does recycle for
                        // any other value that reaches this branch.
                        BitmapCache.Holder.INSTANCE.put(path, bitmap)
                        PhotoViewerActivity.start(context, filePath, uriString, false)
                    }
                }
            }
        }

        // The file path is resolved from the document uri when no plain file was used, and the
        // storage warning is checked against that location.
        val path = if (filePath != null) filePath else ImageUtils.getPathFromUri(context, Uri.parse(uriString))
        if (path != null) ScreenshotUtils.showLowStorageWarning(context, File(path))
    }

    /**
     * Returns the saved uri, or null with error set. Work happens in a fixed order: crop bars,
     * watermark, resize, set alpha, then write, because each step replaces bitmap and recycles the
     * previous one.
     */
    open fun saveImage(): Uri? {
        try {
            if (bitmap == null) return null

            // A failure while cropping is only logged. Saving continues with whatever bitmap was
            // current when it failed.
            var oomError: Throwable? = null

            try {
                // Mode 1 cuts the status bar, mode 2 the navigation bar, and mode 3 both; any
                // other value leaves the capture uncropped.
                val mode = ScreenshotSettings.excludeStatusNaviBar.value
                when (mode) {
                    1, 2, 3 -> {
                        if (mode == 1 || mode == 3) {
                            val appContext = AppUtils.getAppContext()
                            val identifier = appContext.resources
                                .getIdentifier("status_bar_height", "dimen", "android")
                            // The height comes from the platform dimen and is 0 when that resource
                            // is missing. With a 63 px bar, a 1080x2400 capture becomes 1080x2337,
                            // taken from row 63 down.
                            val sbHeight =
                                if (identifier > 0) appContext.resources.getDimensionPixelSize(identifier) else 0
                            if (sbHeight > 0) {
                                val newScreenshot =
                                    Bitmap.createBitmap(bitmap, 0, sbHeight, bitmap.width, bitmap.height - sbHeight)
                                // createBitmap can return the same object when the region is the
                                // whole bitmap. Recycling only on a new object keeps the current
                                // bitmap usable.
                                if (newScreenshot != null && bitmap != newScreenshot) {
                                    bitmap.recycle()
                                    bitmap = newScreenshot
                                }
                            }
                        }
                        // The navigation bar is cut only when the device reports one, and this
                        // runs after the status-bar cut, so heights are measured on the already
                        // cropped bitmap.
                        if ((mode == 2 || mode == 3) &&
                            ScreenUtils.hasNavigationBar(AppUtils.getAppContext())
                        ) {
                            if (isLandscape) {
                                val appContext = AppUtils.getAppContext()
                                val identifier = appContext.resources
                                    .getIdentifier("navigation_bar_width", "dimen", "android")
                                val nbWidth =
                                    if (identifier > 0) appContext.resources.getDimensionPixelSize(identifier) else 0
                                // In landscape the bar is assumed on the right, so its width is
                                // removed from the right edge: 2400 wide with a 126 px bar gives
                                // 2274.
                                if (nbWidth > 0) {
                                    val newScreenshot = Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        0,
                                        bitmap.width - nbWidth,
                                        bitmap.height
                                    )
                                    if (newScreenshot != null && bitmap != newScreenshot) {
                                        bitmap.recycle()
                                        bitmap = newScreenshot
                                    }
                                }
                            } else {
                                // In portrait the bar height is removed from the bottom rows.
                                val nbHeight = ScreenUtils.getNavigationBarHeight(AppUtils.getAppContext())
                                if (nbHeight > 0) {
                                    val newScreenshot =
                                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height - nbHeight)
                                    if (newScreenshot != null && bitmap != newScreenshot) {
                                        bitmap.recycle()
                                        bitmap = newScreenshot
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (err: Throwable) {
                oomError = err
            }

            if (oomError != null) ErrorLogger.logError(TAG, " OutOfMemoryError1", oomError)

            try {
                try {
                    // Watermark failures are swallowed, so the image is then saved without a
                    // watermark.
                    if (ScreenshotSettings.enableWaterMark.value) {
                        val watermarked = ScreenshotUtils.drawTextWatermark(
                            context,
                            bitmap,
                            TextWatermark.defaults
                        )
                        if (watermarked != null && bitmap !== watermarked) {
                            bitmap.recycle()
                            bitmap = watermarked
                        }
                    }
                } catch (err: Throwable) {
                }

                // Type 0 means no resizing; scaleBitmap returns the input unchanged on failure,
                // and the identity check then skips the recycle.
                val resizeType = ScreenshotSettings.imageResizeType.value
                if (resizeType != 0) {
                    val scaled = scaleBitmap(bitmap, resizeType)
                    if (bitmap !== scaled) {
                        bitmap.recycle()
                        bitmap = scaled
                    }
                }

                // For file type 0, alpha is kept only when imagePngHasAlpha is set; every other
                // type always has alpha cleared before encoding.
                val fileType = ScreenshotSettings.getValidImageFileType()
                if (fileType == 0) {
                    if (!ScreenshotSettings.imagePngHasAlpha.value) bitmap.setHasAlpha(false)
                } else {
                    bitmap.setHasAlpha(false)
                }

                // A configured document tree wins. A null here means it is unset or failed, and
                // saving falls through to the next route.
                var savedUri = saveToDocumentUri(fileType, callbackData)
                if (savedUri != null) {
                    if (listener != null) {
                        ScreenshotDatabase.Holder.instance.saveWebBrowserInfo(savedUri, listener)
                        BitmapLoader.writeExifMetadata(context, savedUri, listener, fileType)
                    }
                    return savedUri
                }

                // With SAF enabled this branch always returns, so the plain-file code below runs
                // only without SAF.
                if (AppFlags.useSaf) {
                    val screenshotsDirectoryName = ScreenshotSettings.directoryName.value
                    val result = SafUtils.saveToSaf(
                        context,
                        bitmap,
                        ScreenshotSettings.buildFileNameWithExtension(fileType, callbackData),
                        fileType,
                        ScreenshotSettings.jpegFileQuality.value,
                        screenshotsDirectoryName,
                        ActionHandler(this, 2)
                    )
                    // On success the uri from SafUtils is returned. On failure its message becomes
                    // the error that onSaveResult reports.
                    return if (result is SaveImageSuccess) {
                        if (listener != null) {
                            savedUri = result.uri!!
                            ScreenshotDatabase.Holder.instance.saveWebBrowserInfo(savedUri, listener)
                            BitmapLoader.writeExifMetadata(context, savedUri, listener, fileType)
                        }
                        result.uri
                    } else {
                        error = RuntimeException(result.errorMessage)
                        null
                    }
                }

                // getShotFile builds the target File; filePath is published before writing so the
                // preview and viewer can start while encoding runs.
                val destination = ScreenshotSettings.getShotFile(fileType, callbackData)
                filePath = destination.absolutePath
                publishProgress()
                // Type 3 uses AvifUtils.writeAvifFile only on Android 9 and later. On older
                // versions it goes through bitmap.compress with the format that getCompressFormat
                // gives for type 3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && fileType == 3) {
                    AvifUtils.writeAvifFile(
                        bitmap,
                        destination.absolutePath,
                        ScreenshotSettings.jpegFileQuality.value
                    )
                } else if (fileType == 4) {
                    AvifUtils.encodeAvifFile(
                        bitmap,
                        destination.absolutePath,
                        ScreenshotSettings.jpegFileQuality.value
                    )
                } else {
                    val output = FileOutputStream(destination)
                    val compressFormat = ScreenshotSettings.getCompressFormat(fileType)
                    val compressed = bitmap.compress(compressFormat, ScreenshotSettings.jpegFileQuality.value, output)
                    output.flush()
                    output.close()
                    // The stream is closed before the check, so a false result from compress
                    // becomes an IOException and ends up as error.
                    if (!compressed) throw IOException("Bitmap compression failed")
                }
                if (listener != null) {
                    ScreenshotDatabase.Holder.instance.saveWebBrowserInfo(Uri.fromFile(destination), listener)
                    BitmapLoader.writeExifMetadata(context, Uri.fromFile(destination), listener, fileType)
                }
                // Only OutOfMemoryError is caught inside. Other exceptions reach the outer catch,
                // which stores them in error and returns null.
                return Uri.fromFile(destination)
            } catch (err: OutOfMemoryError) {
                // memory is released below
            }
        } catch (err: OutOfMemoryError) {
            // memory is released below
        } catch (err: Exception) {
            error = err
            return null
        }

        // Reached only after an OutOfMemoryError. It asks the runtime to reclaim memory and
        // records OutOfMemoryException, which onSaveResult shows as the memory toast.
        System.runFinalization()
        System.gc()
        error = OutOfMemoryException("OutOfMemoryError2")
        return null
    }

    /**
     * Writes into a subfolder of the document tree stored in safSavePath. It returns null when no
     * tree is set, when the tree is not a writable directory, or when any step throws; thrown
     * errors are logged.
     */
    fun saveToDocumentUri(
        fileType: Int,
        appLabel: AppLabel?
    ): Uri? {
        val safRootUriStr = ScreenshotSettings.safSavePath.value
        if (TextUtils.isEmpty(safRootUriStr)) return null

        try {
            val uriTree = DocumentFile.fromTreeUri(context, Uri.parse(safRootUriStr))!!
            if (uriTree.isDirectory && uriTree.canWrite()) {
                // An existing entry with the folder name is reused only if it is a directory;
                // otherwise a new directory is created.
                var parent = uriTree.findFile(ScreenshotSettings.directoryName.value)
                if (parent == null || !parent.isDirectory) {
                    parent = uriTree.createDirectory(ScreenshotSettings.directoryName.value)
                }
                val image = parent!!.createFile(
                    ScreenshotSettings.getImageMimeType(fileType),
                    ScreenshotSettings.buildFileNameWithExtension(fileType, appLabel)
                )!!
                // The uri is published before writing so the preview and viewer can start early.
                // On a later failure uriString stays set even though null is returned.
                uriString = image.uri.toString()
                publishProgress()

                // The descriptor is opened for writing; the finally block closes it whether or not
                // encoding succeeds.
                val pfd = context.contentResolver.openFileDescriptor(image.uri, "w")!!
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && fileType == 3) {
                        AvifUtils.writeAvifFd(
                            bitmap,
                            pfd.fileDescriptor,
                            ScreenshotSettings.jpegFileQuality.value
                        )
                    } else if (fileType == 4) {
                        AvifUtils.encodeAvifFd(
                            bitmap,
                            pfd.fileDescriptor,
                            ScreenshotSettings.jpegFileQuality.value
                        )
                    } else {
                        val out = FileOutputStream(pfd.fileDescriptor)
                        val compressFormat = ScreenshotSettings.getCompressFormat(fileType)
                        val compressed = bitmap.compress(compressFormat, ScreenshotSettings.jpegFileQuality.value, out)
                        out.flush()
                        out.close()
                        if (!compressed) throw IOException("Bitmap compression failed")
                    }
                } finally {
                    pfd.close()
                }
                return image.uri
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        return null
    }

    /**
     * Runs for every result. The capture count and pending directory restore happen even on
     * failure; success and error each take their own branch.
     */
    open fun onSaveResult(uri: Uri?) {
        ScreenshotSettings.screenCaptureCount.value =
            ScreenshotSettings.screenCaptureCount.value + 1
        // A non-empty restore name is applied once and then cleared, so it affects only the next
        // completed capture.
        if (!TextUtils.isEmpty(ScreenshotSettings.directoryNameForRestore.value)) {
            ScreenshotSettings.updateDirectoryNameAndNotify(ScreenshotSettings.directoryNameForRestore.value)
            ScreenshotSettings.directoryNameForRestore.value = ""
        }

        if (params != null && params.hasAudio) {
            ScreenshotUtils.stopCaptureService(context)
        }

        // Stays 0 when no notification is posted; the broadcast below carries this value either
        // way.
        var notificationId = 0
        if (uri != null) {
            val path = if (!TextUtils.isEmpty(filePath)) filePath else uriString
            val cache = BitmapCache.Holder.INSTANCE
            // A key in cache.keys marks a path deleted while it was being saved. Such files are
            // not given to the media scanner.
            val contains = synchronized(cache) {
                cache.keys.contains(path)
            }
            // Only plain files are scanned, and only when the hide-from-gallery setting is off;
            // document uris are never scanned here.
            if (!contains && !ScreenshotSettings.shouldHideImageFromGallery() && !TextUtils.isEmpty(filePath)) {
                FileUtils.scanMediaFile(File(filePath))
            }
            synchronized(cache) {
                // a path marked as deleted while saving is removed again
                val saved: Boolean
                // A marked path is unmarked, and its file or document is deleted, so listeners
                // receive saved = false.
                if (cache.keys.contains(path)) {
                    cache.keys.remove(path)
                    if (!TextUtils.isEmpty(filePath)) File(path).delete() else SafUtils.deleteDocument(context, Uri.parse(path))
                    saved = false
                } else {
                    saved = true
                }
                // Every cache listener learns the outcome for this path, and the cache entry is
                // then dropped, whatever the outcome.
                cache.cache[path]?.saved = saved
                for (cacheListener in cache.listeners) {
                    cacheListener.onResult(path, saved)
                }
                cache.cache.remove(path)
            }

            // Destinations 2 and 4 put the bitmap in BitmapCache during progress, so it must stay
            // alive for the viewer or crop screen.
            if (destination != 2 && destination != 4) {
                bitmap.recycle()
            }

            if (ScreenshotSettings.showNotificationScreenshot.value) {
                // cycles through three notification ids
                val notificationIndex = ScreenshotSettings.notificationIndex
                // The index cycles 0, 1, 2 and ids become 3, 4, 5. With a stored index of 2 this
                // capture uses id 5 and the next uses id 3, so up to three notifications coexist.
                val currentIndex = notificationIndex.value
                notificationIndex.value = (currentIndex + 1) % 3
                notificationId = currentIndex + 3
                // One time-based base value, offset by 1, 2 and 3, gives the share, draw and
                // delete intents distinct request codes. This keeps FLAG_UPDATE_CURRENT from
                // merging them.
                val requestCode = Math.abs(System.currentTimeMillis() % Int.MAX_VALUE).toInt()
                // AppFlags.openViewerInActivity selects whether Share starts an activity directly
                // or goes through a broadcast to NotificationEventReceiver.
                val shareIntentSend = if (AppFlags.openViewerInActivity) {
                    PendingIntent.getActivity(
                        context,
                        requestCode + 1,
                        NotificationEventReceiver.createShareActivityIntent(
                            context, filePath, uriString, false, notificationId
                        ),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                } else {
                    PendingIntent.getBroadcast(
                        context,
                        requestCode + 1,
                        NotificationEventReceiver.createShareMediaIntent(
                            context,
                            filePath,
                            uriString,
                            false,
                            notificationId
                        ),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
                val drawIntentSend = DrawingActivity.Launcher.createIntent(
                    context,
                    if (TextUtils.isEmpty(filePath)) uriString else filePath
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                val drawIntentPendingIntent = PendingIntent.getActivity(
                    context,
                    requestCode + 2,
                    drawIntentSend,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                val deleteIntentSend = PendingIntent.getBroadcast(
                    context,
                    requestCode + 3,
                    NotificationEventReceiver.createDeleteMediaIntent(
                        context,
                        filePath,
                        uriString,
                        notificationId
                    ),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                val contentTitle = context.getString(R.string.capture_complete)

                val builder = NotificationCompat.Builder(context, context.packageName)
                builder.setContentTitle(contentTitle)
                // The tap intent uses the notification slot index as its request code, so a new
                // capture in the same slot replaces the older tap target.
                builder.setContentIntent(
                    PendingIntent.getBroadcast(
                        context,
                        currentIndex,
                        NotificationEventReceiver.createOpenViewerIntent(context, filePath, uriString),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                builder.setSmallIcon(R.drawable.ic_white_24dp)
                builder.setWhen(System.currentTimeMillis())
                builder.setAutoCancel(true)
                val shareAction = NotificationCompat.Action(
                    R.drawable.ic_share_notif,
                    context.getString(R.string.share),
                    shareIntentSend
                )
                builder.addAction(shareAction)
                val drawAction = NotificationCompat.Action(
                    R.drawable.ic_draw_notif,
                    context.getString(R.string.draw),
                    drawIntentPendingIntent
                )
                builder.addAction(drawAction)
                val deleteAction = NotificationCompat.Action(
                    R.drawable.ic_delete_notif,
                    context.getString(R.string.cmd_delete),
                    deleteIntentSend
                )
                builder.addAction(deleteAction)

                builder.setColor(Color.WHITE)
                // The value from getStatusBarOffset is passed to setPriority as it stands.
                builder.setPriority(ScreenshotSettings.getStatusBarOffset())

                if (previewBitmap != null) {
                    builder.setLargeIcon(previewBitmap)
                }

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(notificationId, builder.build())
            }

            // All destinations except 2 send ACTION_PHOTO_VIEW_CHANGED with the notification id;
            // destination 2 sends ACTION_SCREENSHOT_SUCCEEDED instead.
            if (destination != 2) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("ACTION_PHOTO_VIEW_CHANGED")
                        .putExtra("is_show", true)
                        .putExtra("open_inapp_viewer", true)
                        .putExtra("notification_id", notificationId)
                        .putExtra("path", filePath)
                        .putExtra("uri_str", uriString)
                )
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("ACTION_SCREENSHOT_SUCCEEDED")
                        .putExtra("path", filePath)
                        .putExtra("uri_str", uriString)
                )
            }

            // Destination 3 first tries to open the saved uri with another app, and falls back to
            // the in-app viewer when openMedia returns false.
            if (destination == 3) {
                if (!ImageUtils.openMedia(context, uri)) {
                    PhotoViewerActivity.start(context, filePath, uriString, false)
                }
            } else if (destination == 5) {
                // Destination 5 opens the drawing editor on the file path, or on the uri string
                // when no file path was set.
                val intent = DrawingActivity.Launcher.createIntent(context, (path))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

        } else if (error != null) {
            // A cancelled task shows no failure toast.
            if (cancelled.get()) return

            // Checks run in a fixed order: storage not mounted comes before permissions, and both
            // come before the specific exception types. A broad cause therefore hides the narrower
            // one.
            val storageState = Environment.getExternalStorageState()
            val storageMountExceptionResId: String? = when {
                Environment.MEDIA_MOUNTED == storageState -> null
                Environment.MEDIA_MOUNTED_READ_ONLY == storageState -> context.getString(R.string.write_permission_not_granted)
                else -> context.getString(R.string.ext_media_unknown_state)
            }
            if (storageMountExceptionResId != null) {
                val detailText = context.getString(R.string.capture_failed) + "\n" + storageMountExceptionResId
                ToastUtils.showToast(Toast.LENGTH_SHORT, detailText, true)
            } else if (!ScreenshotUtils.hasRequiredPermissions()) {
                val detailText =
                    context.getString(R.string.capture_failed) + "\n" + context.getString(R.string.write_storage_permission_not_granted)
                ToastUtils.showToast(Toast.LENGTH_SHORT, detailText, true)
            } else if (error is StorageFullException) {
                val detailText =
                    context.getString(R.string.capture_failed) + "\n" + context.getString(R.string.storage_full_try_later)
                ToastUtils.showToast(Toast.LENGTH_SHORT, detailText, true)
            } else if (error is CaptureException) {
                ToastUtils.showToast(
                    Toast.LENGTH_SHORT,
                    (error as CaptureException).message,
                    true
                )
            } else if (error is ShotPathException) {
                var detailText =
                    context.getString(R.string.capture_failed) + "\n" + context.getString(R.string.write_storage_permission_not_granted)
                ToastUtils.showToast(Toast.LENGTH_SHORT, detailText, true)
                ErrorLogger.logError(TAG, "StorageNotAvailabeException", error)
            } else if (error is FileNotFoundException && error.toString()
                    .contains("EROFS")
            ) { // Read-only file system
                // Read-only and permission-denied file errors are told apart by their errno text
                // inside the exception message.
                val detailText =
                    context.getString(R.string.capture_failed) + "\n" + context.getString(R.string.write_permission_not_granted)
                ToastUtils.showToast(Toast.LENGTH_SHORT, detailText, true)
                ErrorLogger.logError(TAG, "FileNotFoundException: EROFS", error)
            } else if (error is FileNotFoundException && error.toString()
                    .contains("EACCES")
            ) { // Permission denied
                val detailText =
                    context.getString(R.string.capture_failed) + "\n" + context.getString(R.string.write_storage_permission_not_granted)
                ToastUtils.showToast(Toast.LENGTH_SHORT, detailText, true)
                ErrorLogger.logError(TAG, "FileNotFoundException: EACCES", error)
            } else if (error is OutOfMemoryException) {
                ToastUtils.showToast(
                    Toast.LENGTH_SHORT,
                    context.getString(R.string.capture_failed_memory),
                    false
                )
                ErrorLogger.logError(TAG, "OutOfMemoryException", error)
            } else {
                // Free space in KiB on primary external storage, or -1 when StatFs fails, which
                // skips the low-space message.
                var available: Long = -1
                try {
                    val sdCard = Environment.getExternalStorageDirectory()
                    val stat = StatFs(sdCard.path)
                    val blockSize = stat.blockSize.toLong()
                    val totalBlocks = stat.blockCount.toLong()
                    val availableBlocks = stat.availableBlocks.toLong()
                    available = availableBlocks * blockSize / 1024
                } catch (ignore: Exception) {
                }

                // Below 1024 KiB counts as full. For example, 200 free blocks of 4096 bytes give
                // 800 KiB and show the low-space toast.
                if (available in 0..1023) {
                    val detailText =
                        context.getString(R.string.capture_failed) + context.getString(R.string.capture_complete_memory_during)
                    ToastUtils.showToast(Toast.LENGTH_SHORT, detailText, true)
                } else if (error is WebBrowserActivity.CompressFailedException) {
                    // no-op
                } else {
                    // Any other error gets a generic string resource and is logged as unhandled;
                    // CompressFailedException above gets no toast at all.
                    ToastUtils.showToastResource(2131886334, false)
                    ErrorLogger.logError(TAG, "Unhandled", error)
                }
            }
        }
    }

    /**
     * Each type maps to a fixed factor. Type 3 turns 1080x2400 into 540x1200, and type 2 into
     * 720x1600, with fractions truncated. Filtering is on.
     */
    fun scaleBitmap(bitmap: Bitmap, type: Int): Bitmap {
        val scale = when (type) {
            1 -> 0.75
            2 -> 0.6666666666666666
            3 -> 0.5
            4 -> 0.3333333333333333
            5 -> 0.25
            6 -> 0.15
            7 -> 0.1
            else -> {
                if (ErrorLogger.isLoggable(4)) {
                    ErrorLogger.log(2, TAG, null, null, null)
                }
                // Unknown types return the task's current bitmap, which is what the caller passed,
                // so no recycle follows.
                return this.bitmap
            }
        }

        val newWidth = (bitmap.width * scale).toInt()
        val newHeight = (bitmap.height * scale).toInt()

        var newBitmap = bitmap
        // On any throwable, including out of memory, the input bitmap is returned unchanged.
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        } catch (err: Throwable) {
        }

        return newBitmap
    }

    class OutOfMemoryException(message: String) : RuntimeException(message)

    companion object {
        private const val TAG = "SaveImageTask"

        /**
         * The last custom preview toast and when it was shown are shared by all tasks in the
         * process, so consecutive captures can find each other's toast.
         */
        @JvmField
        var lastToast: Toast? = null

        @JvmField
        var lastToastTime = 0L

        /**
         * Cancels the previous toast only if it was shown less than 2000 ms ago and its view is
         * still visible. It then records the new toast and the current time.
         */
        @JvmStatic
        fun replaceToast(toast: Toast) {
            val nowTime = System.currentTimeMillis()
            lastToast.let { lastToast ->
                if (lastToast != null && nowTime - lastToastTime < 2000 && lastToast.view!!.windowVisibility == View.VISIBLE) {
                    lastToast.cancel()
                }
            }
            lastToastTime = nowTime
            lastToast = toast
        }
    }
}
