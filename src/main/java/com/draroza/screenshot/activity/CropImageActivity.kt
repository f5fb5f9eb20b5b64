/*
 * Shows one image in a crop view and lets the user pick an aspect ratio, rotate, share, run text
 * recognition, save in place or save as a new file, then returns the saved location to the caller.
 * The image path arrives as the "path" intent extra and is loaded from a shared bitmap cache,
 * decoded from AVIF on an IO thread, or handed to the crop view as a content or file URI. A save
 * runs saveFile, then saveAndFinish, then innerSaveFile, which picks one of three write routes: a
 * document URI written through a file descriptor, an in-place SAF replace, or a plain file path. A
 * failed write that throws goes to showSaveError, which may offer another path. The listener
 * registered on BitmapCache in onViewCreated is removed again in onDestroy.
 */
package com.draroza.screenshot.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import ads.BannerAdContainer as NativeAdController
import app.ads.NativeAdLoader
import app.capture.BitmapCache
import app.capture2.AvifUtils
import app.capture2.CropLoader
import app.capture2.DocumentUris
import app.capture2.HeifAvifDescriptorSaveJob
import app.capture2.HeifAvifSaveJob
import app.capture2.HeifDescriptorSaveJob
import app.capture2.HeifSaveJob
import app.capture2.ReplaceBitmapSuspend
import app.capture2.SafUtils
import app.capture2.SaveBitmapToFileJob
import app.capture2.SaveImageResult
import app.capture2.SaveImageSuccess
import app.capture2.TextRecognizerHelper
import app.progress.ProgressHelper
import app.crop.CropActionHandler
import app.dialog2.DialogHelper
import app.menu.MenuActivity
import app.billing.RefundChecker
import log.Logger
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.support.BitmapSaver
import app.support.FileUtils
import app.support.ToastUtils
import app.util.AppUtils
import app.viewer.DialogClickHandler
import app.viewer.ImageSaveDialog
import com.canhub.cropper.CropImageView
import com.google.mlkit.vision.common.InputImage
import com.draroza.screenshot.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class CropImageActivity : MenuActivity(
    R.layout.activity_crop_image,
    R.menu.menu_crop
) {
    /**
     * Returns the activity itself, so helpers that take a Context can be passed this property.
     */
    val context: Context
        get() = this

    /**
     * Set only by the cache lookup or the AVIF decode, so it stays null when the image is loaded
     * by URI.
     */
    private var currentBitmap: Bitmap? = null
    /**
     * Created only when ads have not been removed and stays null otherwise, which is why
     * onConfigurationChanged uses a safe call.
     */
    @JvmField
    var orientationController: NativeAdController? = null
    private lateinit var cropImageView: CropImageView
    /**
     * Gates OCR, save and save-as; when it is false those actions only show a toast.
     */
    @JvmField
    var imageLoaded: Boolean = false
    /**
     * A negative value means no quality has been chosen, and getQuality then uses 100.
     */
    @JvmField
    var quality: Int = -1
    @JvmField
    var imagePath: String? = null

    /**
     * Added to BitmapCache in onViewCreated and removed in onDestroy, so the cache does not keep a
     * listener for a finished activity.
     */
    private val imageListener = CropCompleteListener2(this)

    /** Spinner over the screen while the crop is saved or read. */
    val helper = ProgressHelper(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppUtils.initAppContext(this)

        // show back button on toolbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Without a path nothing can be shown; the return stops the later code from reaching
        // imagePath!! with a null value.
        imagePath = intent.getStringExtra("path")
        if (imagePath == null) {
            ToastUtils.showToastResource(R.string.common_message_error, false)
            finish()
            return
        }

        // Set initial options for Crop Library
        cropImageView = findViewById(R.id.cropImageView)

        // Applies the last stored ratio before any image is set, so the crop frame opens in the
        // ratio the user chose before.
        AspectRatioHelper.applyAspectRatio(cropImageView)
        cropImageView.guidelines = CropImageView.Guidelines.ON
        // With a cached bitmap, imageLoaded stays false here, so OCR, save and save-as show
        // R.string.drawing_save_disabled until it is set elsewhere.
        currentBitmap = BitmapCache.Holder.INSTANCE.getBitmap(imagePath!!)
        if (currentBitmap != null) {
            imageLoaded = false
            cropImageView.setImageBitmap(currentBitmap)
            CropLoader.loadInto(cropImageView, currentBitmap)
        } else {
            val path = imagePath!!

            // The AVIF decode runs in lifecycleScope on Dispatchers.IO, so it ends with the
            // activity; the crop view's own progress bar is visible while it runs.
            if (AvifUtils.isAvifImage(context, path)) {
                lifecycleScope.launch {
                    val cr = cropImageView.findViewById<View>(R.id.CropProgressBar)
                    cr.visibility = View.VISIBLE
                    val decoded =
                        withContext(Dispatchers.IO) { AvifUtils.decodeAvif(context, imagePath!!) }
                    currentBitmap = decoded
                    cr.visibility = View.GONE
                    // If the decode returns null, the view stays empty and currentBitmap stays
                    // null.
                    if (currentBitmap != null) {
                        cropImageView.setImageBitmap(currentBitmap)
                        CropLoader.loadInto(cropImageView, currentBitmap)
                    }
                }
            } else {
            if (DocumentUris.isContentUri(path)) {
                // Sử dụng URI trực tiếp cho ô dữ liệu
                cropImageView.setImageUriAsync(android.net.Uri.parse(path))
            } else {
            // Xử lý file:/// hoặc đường dẫn thường
            if (imagePath?.startsWith("file://") == true) {
                val baseUrl = Uri.parse(imagePath)
                imagePath = baseUrl.path
            }
            // create Uri from file
            val file = File(imagePath!!)
            val uri = Uri.fromFile(file)
            // set uri to crop image
            cropImageView.setImageUriAsync(uri)
            }
            }
            // This completion listener is attached in all three non-cached branches, including the
            // AVIF one that sets a bitmap directly.
            cropImageView.setOnSetImageUriCompleteListener(CropCompleteListener(this))
            // Set as soon as loading starts, not when the async load or the AVIF decode finishes.
            imageLoaded = true
        }
        // Registered whichever branch loaded the image.
        BitmapCache.Holder.INSTANCE.addListener(imageListener)

        if (!RefundChecker.HAS_REMOVED_ADS.value) {
            orientationController = NativeAdController(false, this)
            addLifecycleCallback(orientationController!!)

            // The ad setup here happens only for users who have not removed ads.
            NativeAdLoader.load(this, CropImageRunnable(this))
        }
    }

    /**
     * Maps the unset value to full quality; for example -1 gives 100, while 85 stays 85.
     */
    private fun getQuality(): Int {
        val currentQuality = this.quality

        return if (currentQuality < 0) 100 else currentQuality
    }

    /**
     * Aspect ratio items are tried first, and a true result consumes the click before the when
     * below.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val view = this.cropImageView
        if (AspectRatioHelper.onAspectRatioItemSelected(this, item, view)) {
            return true
        }
        when (item.itemId) {
            // Share writes the crop into cacheDir/share under a generated name of the configured
            // image type; mkdirs has no effect when the folder exists. A null crop shares nothing,
            // but the event is still logged and the click consumed.
            R.id.e6 -> {
                val croppedBitmap = view.getCroppedImage()
                if (croppedBitmap != null) {
                    val shareImageType = ScreenshotSettings.getValidImageFileType()
                    val shareFileName =
                        ScreenshotSettings.buildFileNameWithExtension(shareImageType, null)
                    val shareCacheDir = File(context.cacheDir, "share")
                    shareCacheDir.mkdirs()
                    val sharePath = File(shareCacheDir, shareFileName).absolutePath
                    lifecycleScope.launch {
                        ShareSelectedCoroutine(croppedBitmap, this@CropImageActivity, sharePath).run()
                    }
                }

                ScreenshotUtils.logAnalyticsEvent(this, "cropper_share_selected")

                return true
            }

            // OCR needs a loaded image and a non-empty path, and reads only the cropped region,
            // passed with rotation 0.
            R.id.e7 -> {
                when {
                    !imageLoaded -> {
                        ToastUtils.showToastResource(R.string.drawing_save_disabled, false)
                    }

                    TextUtils.isEmpty(imagePath) -> {
                        ToastUtils.showToastResource(R.string.common_message_error, false)
                    }

                    else -> {
                        val oriBitmap = view.getCroppedImage()
                        if (oriBitmap != null) TextRecognizerHelper(
                            this,
                            helper
                        ).recognize(InputImage.fromBitmap(oriBitmap, 0))
                    }
                }

                ScreenshotUtils.logAnalyticsEvent(this, "cropper_ocr")

                return true
            }
            R.id.bottom_bar_rotate -> {
                // Each tap turns the image a further 90 degrees, so four taps bring it back to
                // where it started.
                view.rotateImage(90)

                ScreenshotUtils.logAnalyticsEvent(this, "cropper_rotate")

                return true
            }

            // When the confirm setting is on, a dialog shows a seek bar starting at the stored
            // editor quality and its positive button goes to DialogClickHandler; otherwise
            // saveFile(null) saves straight over imagePath.
            R.id.e4 -> {
                when {
                    !imageLoaded -> {
                        ToastUtils.showToastResource(R.string.drawing_save_disabled, false)
                    }

                    ScreenshotSettings.showConfirmWhenEditorSaving.value -> {
                        val inflater = LayoutInflater.from(context)
                        val dialogView = inflater.inflate(R.layout.drawing_jpeg_quality, null)
                        val seekBar = dialogView.findViewById<SeekBar>(R.id.jpeg_quality)
                        val textView = dialogView.findViewById<TextView>(R.id.tv_jpeg_quality)
                        val savedQuality = ScreenshotSettings.editorSaveQuality.value
                        textView.text = savedQuality.toString()
                        seekBar.progress = savedQuality
                        seekBar.setOnSeekBarChangeListener(SeekBarTextListener(textView))
                        AlertDialog.Builder(context)
                            .setTitle(R.string.common_action_save__)
                            .setMessage(R.string.drawing_jpeg_quality_tip)
                            .setView(dialogView)
                            .setNegativeButton(R.string.common_action_no, null)
                            .setPositiveButton(
                                R.string.common_action_save__,
                                DialogClickHandler(4, seekBar, this)
                            )
                            .show()
                    }

                    else -> {
                        saveFile(null)
                    }
                }

                ScreenshotUtils.logAnalyticsEvent(this, "cropper_save")

                return true
            }

            R.id.bottom_bar_save_as -> {
                if (imageLoaded) {
                    // The save dialog starts from the current image path, and its result is
                    // handled by CropActionHandler.
                    ImageSaveDialog(context, imagePath).showSaveDialog(
                        CropActionHandler(this, 1)
                    )
                } else {
                    ToastUtils.showToastResource(R.string.drawing_save_disabled, false)
                }

                ScreenshotUtils.logAnalyticsEvent(this, "cropper_save_as")

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Writes bitmap to path and returns whether the write succeeded. saveUrl gets the final
     * location only when it differs from path, and errorRef is set only when the SAF replace fails
     * after reporting its own error, which tells saveAndFinish not to show a second dialog.
     */
    suspend fun innerSaveFile(
        path: String,
        bitmap: Bitmap,
        errorRef: AtomicBoolean,
        saveUrl: AtomicReference<String>
    ): Boolean {
        val isInPlaceSave = TextUtils.equals(path, imagePath)
        val contentUri = Uri.parse(path)
        // Document URIs are opened with mode "wt" (write and truncate); image types 3 and 4 use
        // the HEIF and AVIF descriptor jobs when AppFlags.q or AppFlags.r allow, and every other
        // type goes through Bitmap.compress.
        if (DocumentsContract.isDocumentUri(context, contentUri)) {
            val documentFile =
                DocumentFile.fromSingleUri(context, contentUri)!!
            val imageType = ScreenshotSettings.getImageFileTypeFromName(path)
            val fo =
                context.contentResolver.openFileDescriptor(documentFile.uri, "wt")
            // A null descriptor returns false with errorRef unset, so saveAndFinish shows the
            // permission-denied dialog.
            return if (fo == null) {
                false
            } else {
                try {
                    val success: Boolean
                    if (AppFlags.q && imageType == 3) {
                        success = withContext(
                            Dispatchers.IO,
                            HeifDescriptorSaveJob(
                                bitmap,
                                fo.fileDescriptor,
                                getQuality(),
                                null
                            ) as suspend CoroutineScope.() -> Boolean
                        )
                    } else if (AppFlags.r && imageType == 4) {
                        success = withContext(
                            Dispatchers.IO,
                            HeifAvifDescriptorSaveJob(
                                bitmap,
                                fo.fileDescriptor,
                                getQuality(),
                                null
                            ) as suspend CoroutineScope.() -> Boolean
                        )
                    } else {
                        // The stream is closed in its own finally, and the descriptor is closed by
                        // the outer finally after that.
                        val out = FileOutputStream(fo.fileDescriptor)
                        success = try {
                            withContext(Dispatchers.IO) {
                                bitmap.compress(
                                    ScreenshotSettings.getCompressFormat(imageType),
                                    getQuality(),
                                    out
                                )
                            }
                        } finally {
                            out.close()
                        }
                    }
                    // An in-place save leaves saveUrl empty, and saveAndFinish then falls back to
                    // the original path.
                    if (!isInPlaceSave) {
                        saveUrl.set(documentFile.uri.toString())
                    }

                    success
                } finally {
                    fo.close()
                }
            }
        } else if (isInPlaceSave && SafUtils.isSafUri(contentUri)) {
            // Replaces the SAF document in place; any exception is reported here and flagged in
            // errorRef, then false is returned.
            return try {
                withContext(Dispatchers.IO) {
                    ReplaceBitmapSuspend(
                        context,
                        contentUri,
                        bitmap,
                        getQuality()
                    ).invokeSuspend()
                }
            } catch (ex: Exception) {
                SafUtils.reportError(this@CropImageActivity, ex)
                errorRef.set(true)
                false
            }
        } else {
            // The parent of the cache directory is the app's own data folder; for example a
            // cacheDir of /data/user/0/pkg/cache gives /data/user/0/pkg.
            val cacheParent = context.cacheDir.parentFile!!.absolutePath

            // A new target outside the app's own data directory is saved by folder and file name
            if (!isInPlaceSave && AppFlags.k && !path.startsWith(cacheParent)) {
                // Only the last folder name and the file name are passed on; for example
                // /storage/emulated/0/Pictures/Shots/a.png gives directory "Shots" and fileName
                // "a.png".
                val file = File(path)
                val fileName = file.name
                val directory = file.parentFile!!.name
                val imageType = ScreenshotSettings.getImageFileTypeFromName(fileName)
                val result = withContext(
                    Dispatchers.IO,
                    SaveBitmapToFileJob(
                        context, bitmap, fileName, imageType, getQuality(),
                        directory, IgnoreUriCallback(), null
                    ) as suspend CoroutineScope.() -> SaveImageResult
                )
                // The URI in a success result, when there is one, becomes the saved location; any
                // other result type counts as failure.
                return if (result is SaveImageSuccess) {
                    result.uri?.let { saveUrl.set(it.toString()) }
                    true
                } else {
                    false
                }
            } else {
                // Write straight to the file path, chosen by image type
                val imageType = ScreenshotSettings.getImageFileTypeFromName(path)
                // Image types 3 and 4 go to the HEIF and AVIF path jobs. For other types, true
                // means saveBitmap returned, and anything it throws reaches the catch in saveFile.
                return when (imageType) {
                    3 -> {
                        withContext(
                            Dispatchers.IO,
                            HeifSaveJob(bitmap, path, getQuality(), null) as suspend CoroutineScope.() -> Boolean
                        )
                    }
                    4 -> {
                        withContext(
                            Dispatchers.IO,
                            HeifAvifSaveJob(bitmap, path, getQuality(), null) as suspend CoroutineScope.() -> Boolean
                        )
                    }
                    else -> {
                        withContext(Dispatchers.IO) {
                            BitmapSaver.saveBitmap(
                                bitmap, path, ScreenshotSettings.imagePngHasAlpha.value, getQuality()
                            )
                        }
                        true
                    }
                }
            }
        }
    }

    /**
     * A null crop returns quietly, and the target falls back from path to imagePath. The spinner
     * is hidden in finally, whether the save succeeds, fails or throws.
     */
    fun saveFile(path: String?) {
        val croppedBitmap: Bitmap = cropImageView.getCroppedImage() ?: return
        // saveFile path is null, if it is invoked directly. In such case, we should use the passed in image path
        val path2 = path ?: imagePath ?: return

        lifecycleScope.launch {
            helper.show()

            try {
                // An exception thrown anywhere in the save goes to showSaveError along with the
                // failed path and the same cropped bitmap, so a retry can reuse it.
                saveAndFinish(croppedBitmap, this@CropImageActivity, path2)
            } catch (ex: Exception) {
                showSaveError(
                    this@CropImageActivity, path2,
                    croppedBitmap, ex
                )
            } finally {
                helper.hide()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // update UI for Orientation
        orientationController?.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Keeps the crop view and the stored ratio setting in step: one method applies the stored
     * string, and the other handles menu picks by setting the view and storing the matching
     * string.
     */
    object AspectRatioHelper {
        fun applyAspectRatio(cropImageView: CropImageView) {
            // Unknown stored values clear the ratio, just as "free" does.
            when (ScreenshotSettings.cropRatioValue.value) {
                "1:1" -> cropImageView.setAspectRatio(
                    1,
                    1
                )

                "3:4" -> cropImageView.setAspectRatio(
                    3,
                    4
                )

                "4:3" -> cropImageView.setAspectRatio(
                    4,
                    3
                )

                "16:9" -> cropImageView.setAspectRatio(
                    16,
                    9
                )

                "9:16" -> cropImageView.setAspectRatio(
                    9,
                    16
                )

                "free" -> cropImageView.clearAspectRatio()
                else -> cropImageView.clearAspectRatio()
            }
        }

        /**
         * Returns false for any other menu item, so onOptionsItemSelected goes on to its own
         * cases.
         */
        fun onAspectRatioItemSelected(context: Context, item: MenuItem, cropImageView: CropImageView): Boolean {
            when (item.itemId) {
                R.id.bottom_bar_ratio_16_9 -> {
                    cropImageView.setAspectRatio(16, 9)
                    ScreenshotSettings.cropRatioValue.value = "16:9"
                    ScreenshotUtils.logAnalyticsEvent(context, "cropper_ratio_16_9")
                    return true
                }
                R.id.bottom_bar_ratio_1_1 -> {
                    cropImageView.setAspectRatio(1, 1)
                    ScreenshotSettings.cropRatioValue.value = "1:1"
                    ScreenshotUtils.logAnalyticsEvent(context, "cropper_ratio_1_1")
                    return true
                }
                R.id.bottom_bar_ratio_3_4 -> {
                    cropImageView.setAspectRatio(3, 4)
                    ScreenshotSettings.cropRatioValue.value = "3:4"
                    ScreenshotUtils.logAnalyticsEvent(context, "cropper_ratio_3_4")
                    return true
                }
                R.id.bottom_bar_ratio_4_3 -> {
                    cropImageView.setAspectRatio(4, 3)
                    ScreenshotSettings.cropRatioValue.value = "4:3"
                    ScreenshotUtils.logAnalyticsEvent(context, "cropper_ratio_4_3")
                    return true
                }
                R.id.bottom_bar_ratio_9_16 -> {
                    cropImageView.setAspectRatio(9, 16)
                    ScreenshotSettings.cropRatioValue.value = "9:16"
                    ScreenshotUtils.logAnalyticsEvent(context, "cropper_ratio_9_16")
                    return true
                }
                // The custom ratio is stored as "free", which applyAspectRatio later turns back
                // into clearAspectRatio.
                R.id.bottom_bar_ratio_custom -> {
                    cropImageView.clearAspectRatio()
                    ScreenshotSettings.cropRatioValue.value = "free"
                    ScreenshotUtils.logAnalyticsEvent(context, "cropper_ration_custom")
                    return true
                }
                else -> return false
            }
        }
    }

    companion object {
        /**
         * Returns at once if a permission request was started. For an IO failure it builds a
         * fallback path in scoped storage under the same file name and asks the user whether to
         * save there; any other exception just shows an error and is logged.
         */
        fun showSaveError(
            activity: CropImageActivity,
            path: String,
            bitmap: Bitmap,
            ex: Exception
        ) {
            if (ScreenshotUtils.requestPermissionsIfNeeded(false, activity)) {
                return
            }

            // FileNotFoundException is itself an IOException, so every IOException takes this
            // branch.
            if (ex is FileNotFoundException || ex is IOException) {
                try {
                    var newPath = ScreenshotSettings.getShotPathOnScoped2(
                        File(path).name, false
                    )

                    // If the fallback equals the failed path, a unique name is derived, so the
                    // retry does not aim at the same file again.
                    if (TextUtils.equals(newPath.absolutePath, path)) {
                        val fileName = File(path)
                        val (fileBase, fileExt) = FileUtils.uniqueFileName(fileName)
                        newPath = ScreenshotSettings.getShotPathOnScoped2(
                            "$fileBase$fileExt", false
                        )
                    }

                    val sPath = newPath.absolutePath
                    val msg2 = activity.getString(R.string.common_message_changed_save_path)
                    val msg = "$msg2\n\n$sPath"
                    // Both button listeners receive the fallback path, and one of them also gets
                    // the activity and bitmap for the retry.
                    val dialog = DialogHelper.showConfirmDialog(
                        activity.context,
                        null,
                        msg,
                        FileDeleteClickListener(sPath, 0),
                        MultiDialogClickListener(activity, sPath, bitmap, 1)
                    )
                    // File.length is 0 for a missing file, so the positive button is relabelled as
                    // a red overwrite only when something already sits at the fallback path.
                    if (newPath.length() > 0L) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setText(R.string.common_action_overwrite)
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(Color.RED)
                    }
                } catch (e: Exception) {
                    DialogHelper.showMessageDialogRes(
                        activity.context,
                        R.string.common_message_error,
                        null
                    )
                    Logger.logError(
                        e,
                        "CropImageActivity bitmapToFile failed(3)"
                    )
                }
            } else {
                DialogHelper.showMessageDialogRes(
                    activity.context,
                    R.string.common_message_error,
                    null
                )
                Logger.logError(
                    ex,
                    "CropImageActivity bitmapToFile failed"
                )
            }
        }

        /**
         * On failure the activity stays open, and the permission-denied info dialog is shown only
         * if no error was reported already. On success it picks the saved location, asks the media
         * scanner to index file paths, returns the location as "path" with RESULT_OK and finishes.
         */
        suspend fun saveAndFinish(
            bitmap: Bitmap,
            activity: CropImageActivity,
            path: String
        ) {
            val errorRef = AtomicBoolean()
            val saveUrl = AtomicReference("")
            val result = activity.innerSaveFile(path, bitmap, errorRef, saveUrl)
            if (!result) {
                if (!errorRef.get()) {
                    val title = activity.getString(R.string.common_message_image_permission_denied)
                    val msg = activity.getString(R.string.common_message_image_permission_denied_info)
                    DialogHelper.showInfoDialog(activity, title, msg)
                }
                return
            }

            val field = saveUrl.get()
            // An empty saveUrl means no new location was recorded, so the original path is used.
            var storedUri: String? = if (field.length <= 0) null else field
            if (storedUri == null) {
                storedUri = path
            }

            // Content URIs are not sent to the media scanner, and neither is anything while the
            // setting to hide images from the gallery is on.
            if (!DocumentUris.isContentUri(storedUri) && !ScreenshotSettings.shouldHideImageFromGallery()) {
                val broadcastIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                broadcastIntent.setData(Uri.fromFile(File(storedUri)))
                activity.sendBroadcast(broadcastIntent)
            }

            val intent = Intent()
            intent.putExtra("path", storedUri)
            activity.setResult(RESULT_OK, intent)
            activity.finish()
        }
    }

    override fun onDestroy() {
        // Unregisters the cache listener registered in onViewCreated before the activity is torn
        // down.
        BitmapCache.Holder.INSTANCE.removeListener(imageListener)
        super.onDestroy()
    }
}
