/*
 * Runs the image editor. It loads one image from BitmapCache, or decodes it from a content URI or
 * file path off the main thread with downsampling, and hands it to CanvasView for drawing shapes,
 * blur, text, stickers, emoji and stamps. Each tool handler calls applyMode to set up the option
 * rows and seek bar, then sets the canvas mode and drawer and records the choice in the shared
 * drawingSettings object, which onPause writes out as JSON and onViewCreated uses to restore the
 * last tool. Side panels are fragments in R.id.option_panel that are looked up by tag, and back
 * and home close them before the unsaved-changes check. Menu items handle undo and redo through
 * the canvas history index, cropping, background color, sharing and saving, where saveBitmap picks
 * a writer by URI kind, path and file type, and saveResultAndFinish reports the outcome and
 * finishes with the saved location.
 */
package com.draroza.screenshot.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.task.ActionRunner
import app.ads.NativeAdLoader
import ads.BannerAdContainer as OrientationHelper
import app.util.AppUtils.appContext
import app.util.AppUtils.initAppContext
import app.menu.MenuActivity
import com.draroza.base.OnLongClick
import app.menu.ViewBinder.findLazyView
import app.billing.RefundChecker
import app.capture.BitmapCache
import colorpicker.ColorSelectListener
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils.logAnalyticsEvent
import app.screenshot.util.ScreenshotUtils.requestPermissionsIfNeeded
import app.dialog2.ChoiceList
import app.dialog2.DialogHelper
import app.dialog2.DialogHelper.createColorDialog
import app.dialog2.DialogHelper.showConfirmDialog
import app.dialog2.DialogHelper.showInfoDialog
import app.dialog2.DialogHelper.showMessageDialogRes
import app.dialog2.DialogHelper.showSingleChoiceDialog
import app.capture2.AvifUtils
import app.capture2.BitmapLoader
import app.capture2.HeifAvifDescriptorSaveJob
import app.capture2.HeifAvifSaveJob
import app.capture2.HeifDescriptorSaveJob
import app.capture2.HeifSaveJob
import app.capture2.ReplaceBitmapSuspend
import app.capture2.SafUtils
import app.capture2.SaveBitmapToFileJob
import app.capture2.SaveImageResult
import app.capture2.SaveImageSuccess
import app.capture2.DocumentUris
import app.listeners.PopupMenuClickListener
import log.Logger
import app.support.FileUtils
import app.support.ImageUtils
import app.support.ScreenUtils
import app.support.ToastUtils.showToastResource
import app.support.ToastUtils.showToast
import android.widget.Toast
import app.progress.ProgressHelper
import kotlin.jvm.internal.Ref
import app.viewer.DialogClickHandler
import app.viewer.DialogClickListener
import app.viewer.ImageSaveDialog
import com.draroza.base.OnClick
import com.draroza.editor.CanvasView
import com.draroza.editor.CanvasView.ItemKind
import com.draroza.editor.CanvasView.ShapeType
import com.draroza.editor.ui.CropFragment
import com.draroza.editor.ui.EmojiFragment
import com.draroza.editor.ui.StampPickerFragment
import com.draroza.editor.ui.StickerFragment
import com.draroza.editor.ui.TextStyleFragment
import com.draroza.screenshot.R

import gun0912.tedimagepicker.builder.TedImagePicker

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

/**
 * Hands its layout and options menu to MenuActivity. All setup happens in onViewCreated, which is
 * the first place the view fields below are read.
 */
class DrawingActivity : MenuActivity(R.layout.drawing_activity, R.menu.drawing_activity) {
    /**
     * Returns the activity itself, so lambdas, coroutines and nested listeners can name a Context
     * without writing this@DrawingActivity.
     */
    val context: Context
        get() = this

    /* Content URI or file path of the edited image */
    var imagePath: String? = null

    // False when the bitmap came from BitmapCache; save, save-as and share are then disabled.
    var loadedFromUri: Boolean = false

    /**
     * Each view is a lazy lookup read through .value. None may be touched before the layout
     * exists, and onViewCreated is the earliest code that reads them.
     */
    private val canvasView = findLazyView<CanvasView>(R.id.canvas_view)
    private val penButton = findLazyView<View>(R.id.pen)
    private val lineButton = findLazyView<TextView>(R.id.line)
    private val circleButton = findLazyView<TextView>(R.id.circle)
    private val rectangleButton = findLazyView<TextView>(R.id.rectangle)
    private val textButton = findLazyView<View>(R.id.text)
    private val colorPreview = findLazyView<View>(R.id.color)
    private val stickerButton = findLazyView<View>(R.id.sticker)
    private val emojiButton = findLazyView<View>(R.id.emoji)
    private val stampButton = findLazyView<View>(R.id.stamp)
    private val blurButton = findLazyView<View>(R.id.blur)
    private val seekBar = findLazyView<AppCompatSeekBar>(R.id.sb_thickness)
    private val valueLabel = findLazyView<TextView>(R.id.tv_lable_value_thickness)
    private val optionRowFirst = findLazyView<View>(R.id.ll_editor_option_first)
    private val optionRowSecond = findLazyView<View>(R.id.ll_editor_option_second)
    private val optionRowThird = findLazyView<View>(R.id.ll_editor_option_third)
    private val colorPalette = findLazyView<LinearLayout>(R.id.ll_editor_color)

    /**
     * Mutable settings shared by every handler. The drawingMethod codes written in this class are
     * 0 pen, 1 line, 2 circle, 3 rectangle, 4 blur, 5 text, 6 sticker, 7 emoji and 8 stamp.
     * drawingMode is true for codes 0 to 4 and false for 5 to 8, and onViewCreated relies on that
     * split to restore the tool.
     */
    @JvmField
    val drawingSettings = ScreenshotSettings.getDrawingSettings()
    /**
     * A negative value means no override, and getJpegQuality then returns 100. A value of 0 or
     * more is passed unchanged to every save writer.
     */
    @JvmField
    var jpegQualityOverride = -1
    /**
     * Kept in a field so that onDestroy removes from BitmapCache the same instance that
     * onViewCreated added.
     */
    val densityListener = PathChangeListener(this)

    /** Spinner over the screen while an image loads, saves or is shared. */
    val progress = ProgressHelper(this)

    /** Thickness choices */
    @JvmField
    val strokeWidthOptions = ChoiceList.ChoiceListBuilder().apply {
        // Listed largest first. onClickThickneee preselects the entry whose value equals the
        // current thickness, so a thickness set to a value missing from this list, such as 12 from
        // the seek bar, has no matching entry.
        addTextItem(90, "90")
        addTextItem(70, "70")
        addTextItem(55, "55")
        addTextItem(40, "40")
        addTextItem(30, "30")
        addTextItem(20, "20")
        addTextItem(15, "15")
        addTextItem(10, "10")
        addTextItem(5, "5")
        addTextItem(3, "3")
        addTextItem(1, "1")
    }.build()

    /** Text size choices */
    @JvmField
    val textSizeOptions = ChoiceList.ChoiceListBuilder().apply {
        // Spans 30 to 250, the same range the TEXT seek bar produces as progress + 30 over 0..220,
        // although only these nine steps are offered in the dialog.
        addTextItem(250, "250")
        addTextItem(210, "210")
        addTextItem(180, "180")
        addTextItem(150, "150")
        addTextItem(120, "120")
        addTextItem(90, "90")
        addTextItem(70, "70")
        addTextItem(50, "50")
        addTextItem(30, "30")
    }.build()

    /** Blur radius choices */
    @JvmField
    val blurRadiusOptions = ChoiceList.ChoiceListBuilder().apply {
        // These five values are exactly the ones the BLUR seek bar can produce, (progress + 1) * 5
        // for progress 0..4. Every seek position therefore has a matching entry here.
        addTextItem(25, "25")
        addTextItem(20, "20")
        addTextItem(15, "15")
        addTextItem(10, "10")
        addTextItem(5, "5")
    }.build()

    /** Opacity choices */
    @JvmField
    val opacityOptions = ChoiceList.ChoiceListBuilder().apply {
        // The values are on a 0..255 alpha scale and the labels are rounded percentages. For
        // example, 128 is shown as 50% and 26 as 10%.
        addTextItem(255, "100%")
        addTextItem(230, "90%")
        addTextItem(204, "80%")
        addTextItem(179, "70%")
        addTextItem(153, "60%")
        addTextItem(128, "50%")
        addTextItem(102, "40%")
        addTextItem(77, "30%")
        addTextItem(51, "20%")
        addTextItem(26, "10%")
        addTextItem(13, "5%")
    }.build()

    /** Currently selected tool button (for visual selection state). */
    @set:JvmName("assignSelectedTool")
    var selectedTool: View? = null

    /** Tracks first-use tooltip display. */
    var shapeTipShown = false
    /**
     * These start from ScreenshotSettings in onViewCreated. A plain click sets its flag only in
     * memory after showing the tip, and only the long-click handlers for fill type, blur and
     * fit-center store the flag back. Until that long-click happens, the tip shows again on each
     * new launch.
     */
    var blurTipShown = false
    var fitCenterTipShown = false

    /**
     * Created only when ads have not been removed, so it stays null otherwise and
     * onConfigurationChanged reaches it through ?.
     */
    @JvmField
    var orientationHelper: OrientationHelper? = null

    /**
     * The order matters here. It resolves imagePath, starts loading the bitmap, registers the
     * cache listener, restores the tool and option rows, pushes the saved text and paint values to
     * the canvas, builds the palette, reads the tip flags and finally sets up ads. The bitmap may
     * arrive later than all of this because decoding runs in a coroutine.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initAppContext(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A shared stream URI wins. The "path" extra, which Launcher.createIntent sets, is read
        // only when no stream URI was given or it turned into an empty string.
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { uri ->
                imagePath = uri.toString()
            }
        }

        if (TextUtils.isEmpty(imagePath)) {
            imagePath = intent.getStringExtra("path")
        }
        // With neither source present, the activity shows a not-found toast and closes before any
        // view setup runs.
        if (imagePath == null) {
            showToastResource(R.string.common_message_error_not_found, false)
            finish()
            return
        }

        // A cache hit is used as is, with no decoding, downsampling or orientation fix. The
        // loadedFromUri flag then turns off save, save-as and share.
        val bitmapCache = BitmapCache.Holder.INSTANCE
        val cachedBitmap = bitmapCache.getBitmap(imagePath!!)
        if (cachedBitmap != null) {
            loadedFromUri = false
            canvasView.value.setBitmap(cachedBitmap)
        } else {
            loadedFromUri = true
            // Runs on lifecycleScope, so the decode is cancelled if the activity is destroyed
            // first.
            lifecycleScope.launch {
                // These limits are the sizes onDestroy stored last time, each at least 2048 there.
                // The sample-size calls use them to cap the decoded width and height.
                val maxW = ScreenshotSettings.canvasMaxBitmapWidth.value
                val maxH = ScreenshotSettings.canvasMaxBitmapHeight.value
                // Pixel budget for decoding, scaled by the large heap size
                val dvm = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val largeMemoryClass = dvm.largeMemoryClass
                // A pixel budget that grows with the large-heap class. For example,
                // largeMemoryClass 300 matches the >= 256 tier and gives 16777216, and anything
                // under 128 gets the smallest budget.
                val memoryAreaLimit = when {
                    largeMemoryClass >= 512 -> 36000000L
                    largeMemoryClass >= 256 -> 16777216L
                    largeMemoryClass >= 128 -> 4194304L
                    else -> 2097152L
                }
                // An AtomicBoolean because it is set inside the IO block and read afterwards on
                // the main thread to choose the error message.
                val fileNotFound = AtomicBoolean(false)
                progress.show()
                // Decode off the main thread
                val bitmap: Bitmap? = withContext(Dispatchers.IO) {
                    val path = imagePath!!
                    // AVIF is tested first for both URI kinds. Its result skips the sample-size
                    // and EXIF handling below and goes only through the readOrientationMatrix
                    // step.
                    if (AvifUtils.isAvifImage(context, path)) {
                        return@withContext AvifUtils.decodeAvif(context, imagePath!!)
                    }
                    if (DocumentUris.isContentUri(imagePath)) {
                        val uri = Uri.parse(imagePath)
                        var descriptor: ParcelFileDescriptor? = null
                        try {
                            // The !! turns a null descriptor into an exception. The catch below
                            // then yields a null bitmap without setting fileNotFound.
                            descriptor = context.contentResolver.openFileDescriptor(uri, "r")!!
                            val fileDescriptor = descriptor.fileDescriptor
                            val optionsPre = BitmapFactory.Options().apply {
                                inJustDecodeBounds = true // Do not decode pixels, just bounds
                            }
                            // The bounds-only pass fills outWidth and outHeight without allocating
                            // pixels, and those sizes feed the sample-size calculation for the
                            // real decode.
                            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, optionsPre)
                            val width = optionsPre.outWidth
                            val height = optionsPre.outHeight
                            // The area-based sample size from the pixel budget goes in as the last
                            // argument, next to the width and height caps, so both the dimension
                            // limits and the memory budget affect the result.
                            val sampleSize = ImageUtils.computeSampleSize(
                                width, height,
                                maxW, maxH,
                                ImageUtils.computeSampleSizeForArea(
                                    width, height, memoryAreaLimit,
                                ),
                            )
                            val options = BitmapFactory.Options().apply {
                                inSampleSize = sampleSize
                            }
                            val decoded = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
                            descriptor.close()
                            decoded
                        } catch (e: Throwable) {
                            // The close is wrapped in runCatching so that a failing close cannot
                            // replace the original error. Only FileNotFoundException marks the
                            // image as missing, and every other error just gives a null bitmap.
                            runCatching { descriptor?.close() }
                            if (e is FileNotFoundException) {
                                fileNotFound.set(true)
                            }
                            null
                        }
                    } else {
                        if (imagePath != null && imagePath!!.startsWith("file://")) {
                            imagePath = Uri.parse(imagePath).path
                        }
                        val filePath = imagePath!!
                        try {
                            // The EXIF rotation is read before decoding and applied to the decoded
                            // bitmap afterwards.
                            val rotation = ImageUtils.getExifRotation(filePath)

                            val optionsPre = BitmapFactory.Options().apply {
                                inJustDecodeBounds = true // Do not decode pixels, just bounds
                            }
                            BitmapFactory.decodeFile(filePath, optionsPre)
                            val width = optionsPre.outWidth
                            val height = optionsPre.outHeight
                            val sampleSize = ImageUtils.computeSampleSize(
                                width, height,
                                maxW, maxH,
                                ImageUtils.computeSampleSizeForArea(width, height, memoryAreaLimit),
                            )
                            val sampleSizeActual = ImageUtils.computeSampleSize(
                                optionsPre.outWidth, optionsPre.outHeight,
                                maxW, maxH,
                                sampleSize,
                            )
                            val optionsActual = BitmapFactory.Options().apply {
                                inSampleSize = sampleSizeActual
                            }
                            val decoded = BitmapFactory.decodeFile(filePath, optionsActual)
                            // A failed decode returns null here, and rotation 0 returns the bitmap
                            // unchanged, so no copy is made in either case.
                            if (decoded == null || rotation == 0) return@withContext decoded
                            val bitmap90 = ImageUtils.rotateBitmap(decoded, rotation)
                            // The rotated copy replaces the decoded bitmap, and the source is
                            // recycled right away so that two full-size bitmaps are not kept.
                            decoded.recycle()
                            bitmap90
                        } catch (e: Throwable) {
                            Logger.exception(e)
                            null
                        }
                    }
                }
                // Hidden before the result is checked, so the spinner goes away on success and on
                // failure alike.
                progress.hide()

                if (bitmap != null) {
                    val bitmapLoader = BitmapLoader(context)
                    // A non-null matrix produces a transformed copy, and the source is recycled
                    // inside apply only after that copy exists. A null matrix keeps the bitmap as
                    // decoded.
                    val matrix = bitmapLoader.readOrientationMatrix(imagePath!!)
                    val betterBitmap = if (matrix != null) {
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true).apply {
                            bitmap.recycle()
                        }
                    } else bitmap

                    canvasView.value.setBitmap(betterBitmap)
                } else if (fileNotFound.get() || !requestPermissionsIfNeeded(true, this@DrawingActivity)) {
                    var showErrAndFinish = fileNotFound.get()
                    if (!showErrAndFinish) {
                        // Content URIs depend on the fileNotFound flag. A plain path is also
                        // treated as missing when File.exists() is false, which changes the
                        // message to the not-found text.
                        if (!DocumentUris.isContentUri(imagePath)) {
                            // from File
                            if (!File(imagePath!!).exists()) {
                                // File not found
                                showErrAndFinish = true
                            }
                        }
                    }
                    val errMsgResId = if (showErrAndFinish) R.string.common_message_error_not_found_image
                    else R.string.common_message_error
                    // The dialog cannot be cancelled, so it can only be closed through the
                    // listener on its button.
                    showMessageDialogRes(context, errMsgResId, PaintWidthDialogClickListener(this@DrawingActivity, 1)).apply {
                        setCancelable(false)
                    }
                }
            }
        }
        // Registered on both the cache path and the decode path, before the coroutine finishes.
        // onDestroy removes it.
        bitmapCache.addListener(densityListener)

        val drawingSettings = this.drawingSettings
        // Restores the last tool from drawingMode and drawingMethod. For example, mode true with
        // method 3 gives SHAPE mode with a plain or rounded rectangle drawer taken from rectRound.
        // Any code other than 1 to 4 in drawing mode falls back to the pen.
        if (drawingSettings.drawingMode) {
            val blurMethod = (drawingSettings.drawingMethod == 4)
            val itemKind = if (blurMethod) ItemKind.BLUR else ItemKind.SHAPE
            // applyMode runs first so the option rows and seek bar already match the mode when the
            // canvas switches.
            applyMode(itemKind)
            canvasView.value.setMode(itemKind)
            when (drawingSettings.drawingMethod) {
                1 -> {
                    selectLine()
                    selectedTool = lineButton.value
                }

                2 -> {
                    selectCircle()
                    selectedTool = circleButton.value
                }

                3 -> {
                    selectRectangle(drawingSettings.rectRound)
                    selectedTool = rectangleButton.value
                }

                4 -> {
                    canvasView.value.setMode(ItemKind.BLUR)
                    canvasView.value.setBlurRadius(drawingSettings.blurRadius)
                    canvasView.value.setMosaic(drawingSettings.mosaic)
                    selectedTool = blurButton.value
                }

                else -> {
                    canvasView.value.setDrawer(ShapeType.PEN)
                    selectedTool = penButton.value
                }
            }
        } else {
            // Codes 0 to 4 saved while drawingMode is false end up in the else branch, which
            // selects the pen in SHAPE mode.
            when (drawingSettings.drawingMethod) {
                5 -> {
                    applyMode(ItemKind.TEXT)
                    canvasView.value.setMode(ItemKind.TEXT)
                    selectedTool = textButton.value
                }

                6 -> {
                    applyMode(ItemKind.STICKER)
                    canvasView.value.setMode(ItemKind.STICKER)
                    selectedTool = stickerButton.value
                }

                7 -> {
                    applyMode(ItemKind.EMOJI)
                    canvasView.value.setMode(ItemKind.EMOJI)
                    selectedTool = emojiButton.value
                }

                8 -> {
                    applyMode(ItemKind.STAMP)
                    canvasView.value.setMode(ItemKind.STAMP)
                    selectedTool = stampButton.value
                }

                else -> {
                    applyMode(ItemKind.SHAPE)
                    canvasView.value.setMode(ItemKind.SHAPE)
                    canvasView.value.setDrawer(ShapeType.PEN)
                    selectedTool = penButton.value
                }
            }
        }

        // Text and paint values go to the canvas whatever tool was restored, so switching tools
        // later finds them already in place.
        canvasView.value.setText(drawingSettings.text)
        canvasView.value.setTextColor(drawingSettings.textColor)
        canvasView.value.setTextSize(drawingSettings.textSize)
        canvasView.value.setTextOpacity(drawingSettings.textOpacity)

        canvasView.value.setPaintStrokeWidth(drawingSettings.thickness.toFloat())
        canvasView.value.setPaintStrokeColor(drawingSettings.color)
        // This plain fill does not last, because updateColorPreview below replaces it with an
        // oval. That oval uses the text color when the text tool was restored.
        colorPreview.value.setBackgroundColor(drawingSettings.color)
        canvasView.value.setOpacity(drawingSettings.opacity)
        canvasView.value.setBaseColor(drawingSettings.baseColor)
        canvasView.value.setPaintStyle(if (drawingSettings.fillType) Paint.Style.FILL else Paint.Style.STROKE)
        canvasView.value.setTextOpacity(drawingSettings.textOpacity)

        // The line, circle and rectangle icons show their saved variants even when another tool is
        // active, so the buttons match what the next tap will draw.
        if (drawingSettings.lineArrow) {
            lineButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_draw_arrow_t14, 0, 0, 0)
        } else {
            lineButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tool_line_t14, 0, 0, 0)
        }
        if (drawingSettings.circleEllipse) {
            circleButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_draw_oval_t14, 0, 0, 0)
        } else {
            circleButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tool_circle_t14, 0, 0, 0)
        }
        if (drawingSettings.rectRound) {
            rectangleButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_draw_rect_round_t14, 0, 0, 0)
        } else {
            rectangleButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_draw_rect_t14, 0, 0, 0)
        }

        updateColorPreview()

        // Highlight the restored tool
        selectedTool?.isSelected = true

        // Build palette color swatches
        val colorSize = ScreenUtils.dpToPx(this, 20f)
        // One listener serves every swatch. Each swatch carries its color in its tag, so the
        // listener reads the tag rather than keeping any per-view state.
        val colorClickListener = OptionClickListener(this, 0)
        PALETTE.forEach { color ->
            val view = View(this@DrawingActivity)
            view.layoutParams = LinearLayout.LayoutParams(colorSize, colorSize)
            view.setBackgroundColor(color)
            view.tag = color
            view.setOnClickListener(colorClickListener)
            colorPalette.value.addView(view)
        }

        // Loaded after the tool is restored, and only the handlers compare against them when a
        // tool button is tapped later.
        shapeTipShown = ScreenshotSettings.fillTypeTooltipShown.value
        blurTipShown = ScreenshotSettings.blurTooltipShown.value
        fitCenterTipShown = ScreenshotSettings.fitCenterTooltipShown.value

        // With ads not removed, the helper is registered for lifecycle callbacks and given its
        // rotate action, and a native ad load starts with a completion runnable.
        if (!RefundChecker.HAS_REMOVED_ADS.value) {
            val helper = OrientationHelper(false, this)
            helper.rotateAction = ActionRunner(this, 6)
            orientationHelper = helper
            addLifecycleCallback(helper)
            NativeAdLoader.load(this, DrawingFinishRunnable(this))
        }
    }

    /**
     * Offers three choices. No only dismisses the dialog, Save goes through its own listener, and
     * the positive button is relabeled as a red Discard after show(), because AlertDialog returns
     * its buttons only once the dialog has been shown.
     */
    fun showDiscardDialog() {
        AlertDialog.Builder(context)
            .setMessage(R.string.common_confirm_discard_changes)
            .setNeutralButton(R.string.common_action_no, null)
            .setNegativeButton(R.string.common_action_save__, DialogClickListener(this, 2))
            .setPositiveButton(R.string.common_action_ok, DialogClickAction(this, 2))
            .setCancelable(true)
            .show().apply {
                // Runs inside apply on the dialog that show() returned, which is needed for
                // getButton to find the positive button.
                getButton(DialogInterface.BUTTON_POSITIVE).apply {
                    setText(R.string.common_action_discard)
                    setTextColor(Color.RED)
                }
            }
    }

    /**
     * Public accessors for the lazy views, used by the nested listener classes that hold only the
     * activity.
     */
    fun getSeekBar() = seekBar.value

    fun getValueLabel() = valueLabel.value

    /**
     * Turns seek-bar progress into a value for the mode fixed at construction, and applyMode
     * installs a new instance on every mode change. SHAPE maps progress 0..89 to thickness 1..90,
     * TEXT maps 0..220 to size 30..250, and BLUR maps 0..4 to radius (progress + 1) * 5, so
     * progress 2 gives radius 15.
     */
    class SeekBarListener(private val mode: ItemKind, private val activity: DrawingActivity) :
        SeekBar.OnSeekBarChangeListener {
        /**
         * This also fires for changes made in code, not just by the user. applyMode detaches the
         * listener before setting progress so that restoring a value does not write it back.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (mode === ItemKind.SHAPE) {
                val paintStrokeWidth = progress + 1
                activity.getCanvasView().setPaintStrokeWidth(paintStrokeWidth.toFloat())
                activity.drawingSettings.thickness = paintStrokeWidth
                activity.getValueLabel().text = paintStrokeWidth.toString()
            } else if (mode === ItemKind.TEXT) {
                val size = progress + 30
                activity.getCanvasView().setTextSize(size)
                activity.drawingSettings.textSize = size
                activity.getValueLabel().text = size.toString()
            } else if (mode === ItemKind.BLUR) {
                val progress2 = (progress + 1) * 5
                activity.getCanvasView().setBlurRadius(progress2)
                activity.drawingSettings.blurRadius = progress2
                activity.getValueLabel().text = progress2.toString()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    fun getTextButton() = textButton.value

    fun getCanvasView() = canvasView.value

    /**
     * Returns the panel fragment with the given tag, whether it is hidden or visible, or null if
     * it was never added.
     */
    fun findFragment(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    /**
     * Hides the fragment rather than removing it, so a later tap on its tool can show the same
     * instance again. Returns true only if a visible fragment was hidden, which lets
     * closePanelIfOpen stop at the first open panel.
     */
    fun removeFragment(tag: String): Boolean {
        supportFragmentManager.findFragmentByTag(tag)?.let { fragment ->
            if (fragment.isVisible) {
                supportFragmentManager.beginTransaction().apply {
                    hide(fragment)
                    commit()
                }
                return true
            }
        }
        return false
    }

    /**
     * Writes the bitmap and returns whether it succeeded, checking in this order: a document URI,
     * the path of the opened image, a path outside the app data directory when cacheBasedSave is
     * on, and finally a direct file write. The uri reference is set only when the image ended up
     * somewhere other than imagePath. fileNotFound is set only when a SAF replace throws.
     */
    suspend fun saveBitmap(
        path: String,
        bitmap: Bitmap,
        fileNotFound: AtomicBoolean,
        uri: AtomicReference<String>,
    ): Boolean {
        // The comparison is on strings, so the same file written as a path and as a URI counts as
        // two different targets.
        val isSamePath = TextUtils.equals(path, imagePath)
        val fileUri = Uri.parse(path)
        // SAF document: write through a file descriptor
        if (DocumentsContract.isDocumentUri(context, fileUri)) {
            // Document URIs are written through a descriptor opened in "wt" mode, and a null
            // descriptor reports failure. Type 3 uses the HEIF job and type 4 the AVIF job, each
            // only when its flag is on. Every other case compresses with the format for that type.
            val documentFile = DocumentFile.fromSingleUri(context, fileUri)!!
            val ft = ScreenshotSettings.getImageFileTypeFromName(path)
            val fd = context.contentResolver.openFileDescriptor(documentFile.uri, "wt") ?: return false
            val result = try {
                when {
                    AppFlags.heifEnabled && ft == 3 -> {
                        val fos = fd.fileDescriptor
                        withContext(Dispatchers.IO, HeifDescriptorSaveJob(bitmap, fos, getJpegQuality(), null) as suspend CoroutineScope.() -> Boolean)
                    }

                    AppFlags.avifEnabled && ft == 4 -> {
                        val fos = fd.fileDescriptor
                        withContext(Dispatchers.IO, HeifAvifDescriptorSaveJob(bitmap, fos, getJpegQuality(), null) as suspend CoroutineScope.() -> Boolean)
                    }

                    else -> {
                        // The stream and the descriptor each close in their own finally block, so
                        // both close even when the writer throws.
                        val fos = FileOutputStream(fd.fileDescriptor)
                        val compressFormat = ScreenshotSettings.getCompressFormat(ft)
                        val saved = try {
                            withContext(Dispatchers.IO, SaveBitmapCoroutine(bitmap, compressFormat, this, fos, null) as suspend CoroutineScope.() -> Boolean)
                        } finally {
                            fos.close()
                        }
                        saved
                    }
                }
            } finally {
                fd.close()
            }
            // Saving over the opened document leaves uri empty, and saveResultAndFinish then falls
            // back to path.
            if (!isSamePath) {
                uri.set(documentFile.uri.toString())
            }
            return result
        }

        // Overwrite the opened image
        if (isSamePath) {
            // Replacing a SAF image in place goes through ReplaceBitmapSuspend. An exception is
            // reported and sets fileNotFound, which makes saveResultAndFinish skip its
            // permission-denied dialog.
            if (SafUtils.isSafUri(fileUri)) {
                return try {
                    withContext(Dispatchers.IO) { ReplaceBitmapSuspend(context, fileUri, bitmap, getJpegQuality()).invokeSuspend() }
                } catch (e: Exception) {
                    SafUtils.reportError(this, e)
                    fileNotFound.set(true)
                    false
                }
            }
            // The file type decides the writer here: 3 uses the HEIF job, 4 uses the AVIF job, and
            // anything else uses the generic bitmap writer.
            return when (ScreenshotSettings.getImageFileTypeFromName(path)) {
                3 -> withContext(Dispatchers.IO, HeifSaveJob(bitmap, path, getJpegQuality(), null) as suspend CoroutineScope.() -> Boolean)

                4 -> withContext(Dispatchers.IO, HeifAvifSaveJob(bitmap, path, getJpegQuality(), null) as suspend CoroutineScope.() -> Boolean)

                else -> {
                    // This writer returns Unit, so success is reported as true. A failure can only
                    // surface as an exception thrown to the caller.
                    withContext(Dispatchers.IO, SaveBitmapContinuation(null, bitmap, this, path) as suspend CoroutineScope.() -> Unit)
                    true
                }
            }
        }

        // Paths outside the app's data dir go through SaveBitmapToFileJob
        val baseDirPath = context.cacheDir.parentFile.absolutePath
        // The data directory is taken as the parent of cacheDir. A target outside it is handed to
        // SaveBitmapToFileJob as just a file name, a type, a quality and the parent folder's name,
        // and the job chooses where the file goes. A target inside it falls through to the direct
        // write below.
        if (AppFlags.cacheBasedSave && !path.startsWith(baseDirPath)) {
            val file = File(path)
            val fileName = file.name
            val parentFolder = file.parentFile.name
            val ft = ScreenshotSettings.getImageFileTypeFromName(fileName)
            val q = getJpegQuality()
            val saveResult = withContext(
                Dispatchers.IO,
                SaveBitmapToFileJob(context, bitmap, fileName, ft, q, parentFolder, IgnoreUriCallback(), null) as suspend CoroutineScope.() -> SaveImageResult,
            )
            // Only SaveImageSuccess counts as success. If its uri is null, uri stays empty and the
            // caller uses path.
            if (saveResult is SaveImageSuccess) {
                saveResult.uri?.let { uri.set(it.toString()) }
                return true
            }
            return false
        }

        // The fallback direct write uses the same type dispatch as the branch for the opened
        // image's path.
        return when (ScreenshotSettings.getImageFileTypeFromName(path)) {
            3 -> withContext(Dispatchers.IO, HeifSaveJob(bitmap, path, getJpegQuality(), null) as suspend CoroutineScope.() -> Boolean)

            4 -> withContext(Dispatchers.IO, HeifAvifSaveJob(bitmap, path, getJpegQuality(), null) as suspend CoroutineScope.() -> Boolean)

            else -> {
                withContext(Dispatchers.IO, SaveBitmapContinuation(null, bitmap, this, path) as suspend CoroutineScope.() -> Unit)
                true
            }
        }
    }

    /**
     * Every writer in saveBitmap takes this value, including the HEIF, AVIF and SAF replace paths.
     */
    fun getJpegQuality(): Int = if (jpegQualityOverride < 0) 100 else jpegQualityOverride

    /**
     * The crop panel is removed outright; the action bar stays, with the editor's home button and
     * menu. Otherwise the first visible panel among emoji, sticker, text and stamp is hidden, and
     * || stops there. Returns whether anything was closed, so back and home consume the event.
     */
    fun closePanelIfOpen() =
        findFragment("crop")?.let { fragment ->
            supportFragmentManager.beginTransaction().apply {
                // The crop panel is removed rather than hidden, so the next crop menu action adds
                // a fresh CropFragment.
                remove(fragment)
                commit()
            }
            true
        } ?: (removeFragment("emoji") ||
                removeFragment("sticker") ||
                removeFragment("text") ||
                removeFragment("stamp"))

    /**
     * The first tap on the circle button selects it with its saved variant, and a second tap on
     * the selected button toggles circle and ellipse. The toggle happens before selectCircle so
     * the drawer and icon use the new flag.
     */
    @OnClick(viewId = R.id.circle)
    fun onClickCircle(v: View) {
        // Clicking the selected tool again toggles circle/ellipse
        if (v == selectedTool) {
            if (drawingSettings.circleEllipse) {
                drawingSettings.circleEllipse = false
                showMessage(R.string.drawing_circle)
            } else {
                drawingSettings.circleEllipse = true
                showMessage(R.string.drawing_ellipse)
            }
        }
        applyMode(ItemKind.SHAPE)
        selectCircle()
        setSelectedTool(v)
        updateColorPreview()
        // First-use tooltip
        if (!shapeTipShown) {
            showTipPopup(R.string.drawing_fill_type_tip, v)
            shapeTipShown = true
        }
        logAnalyticsEvent(this, "drawing_circle")
    }

    /**
     * Records method 2 in drawing mode, then picks the drawer and the button icon from
     * circleEllipse, so the restore path and the click path end in the same state.
     */
    fun selectCircle() {
        canvasView.value.setMode(ItemKind.SHAPE)
        val drawingSettings = drawingSettings
        drawingSettings.drawingMode = true
        drawingSettings.drawingMethod = 2
        if (drawingSettings.circleEllipse) {
            canvasView.value.setDrawer(ShapeType.ELLIPSE)
        } else {
            canvasView.value.setDrawer(ShapeType.CIRCLE)
        }
        if (drawingSettings.circleEllipse) {
            circleButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_draw_oval_t14, 0, 0, 0)
        } else {
            circleButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tool_circle_t14, 0, 0, 0)
        }
    }

    /**
     * The pen has no variant to toggle. Unlike the other shape handlers, applyMode runs last here,
     * after the canvas and settings have changed.
     */
    @OnClick(viewId = R.id.pen)
    fun onClickPen(v: View) {
        canvasView.value.setMode(ItemKind.SHAPE)
        canvasView.value.setDrawer(ShapeType.PEN)
        drawingSettings.drawingMode = true
        drawingSettings.drawingMethod = 0
        setSelectedTool(v)
        updateColorPreview()

        logAnalyticsEvent(this, "drawing_pen")

        applyMode(ItemKind.SHAPE)
    }

    /**
     * Follows the same select-then-toggle pattern as the circle for line and arrow, but without a
     * first-use tip.
     */
    @OnClick(viewId = R.id.line)
    fun onClickLine(v: View) {
        if (v == selectedTool) {
            // Toggle arrow
            val drawingSettings = drawingSettings
            if (drawingSettings.lineArrow) {
                drawingSettings.lineArrow = false
                showMessage(R.string.drawing_line)
            } else {
                drawingSettings.lineArrow = true
                showMessage(R.string.drawing_arrow)
            }
        }
        this.applyMode(ItemKind.SHAPE)
        this.selectLine()
        this.setSelectedTool(v)
        updateColorPreview()

        logAnalyticsEvent(this, "drawing_line")
    }

    fun selectLine() {
        canvasView.value.setMode(ItemKind.SHAPE)
        val drawingSettings = drawingSettings
        drawingSettings.drawingMode = true
        drawingSettings.drawingMethod = 1
        if (drawingSettings.lineArrow) {
            canvasView.value.setDrawer(ShapeType.LINE_ARROW)
        } else {
            canvasView.value.setDrawer(ShapeType.LINE)
        }
        if (drawingSettings.lineArrow) {
            lineButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_draw_arrow_t14, 0, 0, 0)
        } else {
            lineButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tool_line_t14, 0, 0, 0)
        }
    }

    @OnClick(viewId = R.id.rectangle)
    fun onClickRectangle(v: View) {
        val drawingSettings = drawingSettings
        if (v == selectedTool) {
            if (drawingSettings.rectRound) {
                drawingSettings.rectRound = false
                showMessage(R.string.drawing_rectangle)
            } else {
                drawingSettings.rectRound = true
                showMessage(R.string.drawing_rectangle_round)
            }
        }
        applyMode(ItemKind.SHAPE)
        selectRectangle(drawingSettings.rectRound)
        setSelectedTool(v)
        updateColorPreview()
        // First-use tooltip
        if (!shapeTipShown) {
            showTipPopup(R.string.drawing_fill_type_tip, v)
            shapeTipShown = true
        }
        logAnalyticsEvent(this, "drawing_rectangle")
    }

    /**
     * The drawer comes from the roundRect argument while the icon comes from
     * drawingSettings.rectRound. Every caller in this class passes rectRound, so the two agree.
     */
    fun selectRectangle(roundRect: Boolean) {
        canvasView.value.setMode(ItemKind.SHAPE)
        val drawingSettings = drawingSettings
        drawingSettings.drawingMode = true
        drawingSettings.drawingMethod = 3
        if (roundRect) {
            canvasView.value.setDrawer(ShapeType.ROUND_RECTANGLE)
        } else {
            canvasView.value.setDrawer(ShapeType.RECTANGLE)
        }
        if (drawingSettings.rectRound) {
            rectangleButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_draw_rect_round_t14, 0, 0, 0)
        } else {
            rectangleButton.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_draw_rect_t14, 0, 0, 0)
        }
    }

    /**
     * Compares by identity and does nothing when the view is already selected, so a second tap
     * does not clear and reset the highlight. onViewCreated assigns selectedTool directly instead
     * and marks it selected on its own.
     */
    fun setSelectedTool(view: View) {
        if (selectedTool !== view) {
            selectedTool?.isSelected = false
            view.isSelected = true
            selectedTool = view
        }
    }

    /**
     * Long-click on CIRCLE or RECTANGLE toggles fill/stroke.
     */
    fun togglePaintStyle(button: View) {
        // One fillType flag serves both circle and rectangle, so a long-click on either one flips
        // the style for both. Using it also stores the tip as seen, so that tip does not return on
        // later launches.
        val drawingSettings = drawingSettings
        val fillType = !drawingSettings.fillType
        drawingSettings.fillType = fillType
        canvasView.value.setPaintStyle(if (fillType) Paint.Style.FILL else Paint.Style.STROKE)
        showMessage(if (fillType) R.string.drawing_fill_type else R.string.drawing_stroke_type)

        shapeTipShown = true
        ScreenshotSettings.fillTypeTooltipShown.value = true

        if (button.id == R.id.circle) {
            logAnalyticsEvent(this, "drawing_circle_long_click")
        } else {
            logAnalyticsEvent(this, "drawing_rectangle_long_click")
        }
    }

    /**
     * setSelectedTool runs before updateColorPreview so that the preview switches to the text
     * color. Text size, color and opacity are pushed to the canvas again on each tap.
     */
    @OnClick(viewId = R.id.text)
    fun onClickText(v: View) {
        applyMode(ItemKind.TEXT)
        setSelectedTool(v)
        updateColorPreview()
        canvasView.value.setMode(ItemKind.TEXT)
        canvasView.value.setTextSize(drawingSettings.textSize)
        canvasView.value.setTextColor(drawingSettings.textColor)
        canvasView.value.setTextOpacity(drawingSettings.textOpacity)
        val drawingSettings = drawingSettings
        drawingSettings.drawingMode = false
        drawingSettings.drawingMethod = 5

        logAnalyticsEvent(this, "drawing_text")

        // A hidden panel is shown again, an absent one is added under its tag, and a panel that is
        // already visible is left alone. The sticker, emoji and stamp handlers use the same
        // pattern.
        findFragment("text")?.let {
            if (it.isHidden) {
                supportFragmentManager.beginTransaction().apply {
                    show(it)
                    commit()
                }
            }
        } ?: run {
            supportFragmentManager.beginTransaction().apply {
                setReorderingAllowed(true)
                add(R.id.option_panel, TextStyleFragment(), "text")
                commit()
            }
        }
    }

    /**
     * Unlike the text and shape handlers, this does not call updateColorPreview, so the preview
     * keeps the color of the previous tool.
     */
    @OnClick(viewId = R.id.sticker)
    fun onClickSticker(v: View) {
        canvasView.value.setMode(ItemKind.STICKER)
        applyMode(ItemKind.STICKER)
        setSelectedTool(v)
        val drawingSettings = drawingSettings
        drawingSettings.drawingMode = false
        drawingSettings.drawingMethod = 6

        logAnalyticsEvent(this, "drawing_sticker")

        findFragment("sticker")?.let {
            if (it.isHidden) {
                supportFragmentManager.beginTransaction().apply {
                    show(it)
                    commit()
                }
            }
        } ?: run {
            supportFragmentManager.beginTransaction().apply {
                setReorderingAllowed(true)
                add(R.id.option_panel, StickerFragment(), "sticker")
                commit()
            }
        }
    }

    @OnClick(viewId = R.id.emoji)
    fun onClickEmoji(v: View) {
        canvasView.value.setMode(ItemKind.EMOJI)
        applyMode(ItemKind.EMOJI)
        setSelectedTool(v)
        val drawingSettings = drawingSettings
        drawingSettings.drawingMode = false
        drawingSettings.drawingMethod = 7

        logAnalyticsEvent(this, "drawing_emoji")

        findFragment("emoji")?.let {
            if (it.isHidden) {
                supportFragmentManager.beginTransaction().apply {
                    show(it)
                    commit()
                }
            }
        } ?: run {
            supportFragmentManager.beginTransaction().apply {
                setReorderingAllowed(true)
                add(R.id.option_panel, EmojiFragment(), "emoji")
                commit()
            }
        }
    }

    @OnClick(viewId = R.id.stamp)
    fun onClickStamp(v: View) {
        applyMode(ItemKind.STAMP)
        canvasView.value.setMode(ItemKind.STAMP)
        setSelectedTool(v)
        val drawingSettings = drawingSettings
        drawingSettings.drawingMode = false
        drawingSettings.drawingMethod = 8

        logAnalyticsEvent(this, "drawing_stamp")

        findFragment("stamp")?.let {
            if (it.isHidden) {
                supportFragmentManager.beginTransaction().apply {
                    show(it)
                    commit()
                }
            }
        } ?: run {
            supportFragmentManager.beginTransaction().apply {
                setReorderingAllowed(true)
                add(R.id.option_panel, StampPickerFragment(), "stamp")
                commit()
            }
        }
    }

    /**
     * Pushes the saved mosaic flag and radius to the canvas before recording method 4. The tip
     * appears on the first plain tap of a session.
     */
    @OnClick(viewId = R.id.blur)
    fun onClickBlur(v: View) {
        applyMode(ItemKind.BLUR)
        canvasView.value.setMode(ItemKind.BLUR)
        canvasView.value.setMosaic(drawingSettings.mosaic)
        canvasView.value.setBlurRadius(drawingSettings.blurRadius)
        drawingSettings.drawingMode = true
        drawingSettings.drawingMethod = 4
        setSelectedTool(v)
        logAnalyticsEvent(this, "drawing_blur")

        // First-use tooltip
        if (!blurTipShown) {
            showTipPopup(R.string.drawing_blur_tip, v)
            blurTipShown = true
        }
    }

    /**
     * Long-click on BLUR toggles mosaic mode.
     */
    @OnLongClick(viewId = R.id.blur)
    fun onLongClickBlur(v: View) {
        // Toggles mosaic whatever tool is selected and does not switch the canvas into blur mode.
        // The flag is also saved, so the next blur tap applies it.
        val drawingSettings = drawingSettings
        val mosaic = !drawingSettings.mosaic
        drawingSettings.mosaic = mosaic
        canvasView.value.setMosaic(mosaic)

        logAnalyticsEvent(this, "drawing_blur_long_click")
        showToastResource(if (mosaic) R.string.drawing_mosaic else R.string.drawing_blur, false)

        blurTipShown = true
        ScreenshotSettings.blurTooltipShown.value = true
    }

    @OnLongClick(viewId = R.id.fit_center)
    fun onLongClickFitCenter(v: View) {
        // A long-click passes false where a plain click passes true, and it also stores the tip as
        // seen for later launches.
        canvasView.value.setFitCenter(false)
        fitCenterTipShown = true
        ScreenshotSettings.fitCenterTooltipShown.value = true
    }

    @OnClick(viewId = R.id.ll_editor_option_second)
    fun onClickColor(colorMenu: View) {
        // The dialog's result goes to ColorSelectListener, which holds this activity.
        val onColorChangedListener = ColorSelectListener(this)
        createColorDialog(context, onColorChangedListener)

        logAnalyticsEvent(this, "drawing_color")
    }

    /**
     * Shows a tooltip popup above the given view.
     *
     * @param resId tooltip resource
     */
    fun showTipPopup(@StringRes resId: Int, view: View) {
        // The text view is capped at half the screen width, and the popup is measured before it is
        // shown so that its height is known when placing it.
        val context: Context = this
        val rootView = LayoutInflater.from(context).inflate(R.layout.tip_popup, null)

        (rootView.findViewById<View>(R.id.tip) as TextView).apply {
            // appContext is used for the screen width, which works because onViewCreated calls
            // initAppContext first.
            maxWidth = ScreenUtils.getScreenWidth(appContext) / 2
            setText(resId)
        }

        val popup = PopupWindow(
            rootView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // Outside touches dismiss the popup, and a tap on the popup itself dismisses it through
        // its click listener. The transparent background leaves the layout's own styling visible.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true
        // Click to dismiss
        rootView.setOnClickListener(PopupMenuClickListener(popup, 2))

        // Position above the anchor view
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The popup sits 5 px above the anchor's top edge. For example, an anchor at y 1800 and a
        // measured height of 120 gives y 1675, and x is the anchor's left edge.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popup.showAtLocation(
            view,
            Gravity.NO_GRAVITY,
            location[0],
            location[1] - rootView.measuredHeight - 5,
        )
    }

    @OnClick(viewId = R.id.fit_center)
    fun onClickFitCenter(v: View) {
        getCanvasView().setFitCenter(true)
        // First-use tooltip
        if (!fitCenterTipShown) {
            showTipPopup(R.string.drawing_fit_center, v)
            fitCenterTipShown = true
        }
    }

    /**
     * The tool is compared by identity. Text uses sizes, blur uses radii, and every other tool
     * uses stroke widths, and each choice comes with its own title, current value and listener.
     */
    @OnClick(viewId = R.id.tv_lable_value_thickness)
    fun onClickThickneee(button: View) {
        val resources = resources

        val choiceList: ChoiceList
        val labelResId: Int
        val currentValue: Int
        val listener: DialogInterface.OnClickListener
        // An unset selectedTool also ends in the stroke-width branch, because it matches neither
        // button.
        if (selectedTool === getTextButton()) {
            labelResId = R.string.drawing_text_size
            choiceList = textSizeOptions
            currentValue = drawingSettings.textSize
            listener = DialogItemClickListener(this, 1)
        } else if (selectedTool === blurButton.value) {
            labelResId = R.string.drawing_mosaic_settings
            choiceList = blurRadiusOptions
            currentValue = drawingSettings.blurRadius
            listener = ChoiceDialogClickListener(this, 0)
        } else {
            labelResId = R.string.drawing_settings
            choiceList = strokeWidthOptions
            currentValue = drawingSettings.thickness.toInt()
            listener = PaintWidthDialogClickListener(this, 0)
        }
        showSingleChoiceDialog(this, resources.getString(labelResId), choiceList.getLabels(), choiceList.indexOfValue(currentValue), listener)
        logAnalyticsEvent(this, "drawing_thickness")
    }

    @OnClick(viewId = R.id.opacity)
    fun onClickOpacity(button: View) {
        // Text, stamp, emoji and sticker use the text opacity
        val isTextOpacity = selectedTool === getTextButton() ||
            selectedTool === stampButton.value ||
            selectedTool === emojiButton.value ||
            selectedTool === stickerButton.value
        val titleResId = if (isTextOpacity) R.string.drawing_text_opacity else R.string.drawing_opacity
        val resources = resources

        val choiceList = opacityOptions
        // The listener is told which opacity to write. Text, stamp, emoji and sticker share
        // textOpacity, and every other tool uses opacity.
        val dialogListener = OpacityDialogClickListener(this, isTextOpacity)
        val currentValue = if (isTextOpacity) drawingSettings.textOpacity else drawingSettings.opacity
        showSingleChoiceDialog(this, resources.getString(titleResId), choiceList.getLabels(), choiceList.indexOfValue(currentValue), dialogListener)
        logAnalyticsEvent(this, "drawing_opacity")
    }

    /**
     * Sets up the option rows and the seek bar for the mode. Panel fragments are hidden only when
     * switching to another panel mode, so choosing a shape or blur leaves an open panel in place.
     */
    fun applyMode(mode: ItemKind) {
        // Close editor fragments if opened
        if (mode === ItemKind.EMOJI || mode === ItemKind.STICKER || mode === ItemKind.TEXT || mode === ItemKind.STAMP) {
            // Each panel other than the target is hidden, and the target's own panel is left for
            // its click handler to show or add.
            if (mode !== ItemKind.EMOJI) removeFragment("emoji")
            if (mode !== ItemKind.STICKER) removeFragment("sticker")
            if (mode !== ItemKind.TEXT) removeFragment("text")
            if (mode !== ItemKind.STAMP) removeFragment("stamp")
        }

        // Remove old listener to prevent old listener being triggered
        getSeekBar().setOnSeekBarChangeListener(null)
        val drawingSettings = drawingSettings
        if (mode === ItemKind.SHAPE) {
            // Shapes: 3 rows of option menu
            optionRowFirst.value.visibility = View.VISIBLE
            optionRowSecond.value.visibility = View.VISIBLE
            optionRowThird.value.visibility = View.VISIBLE
            getValueLabel().text = drawingSettings.thickness.toInt().toString()
            // Thickness 40 becomes progress 39 here, and SeekBarListener maps it back with
            // progress + 1.
            getSeekBar().max = 89
            getSeekBar().progress = drawingSettings.thickness.toInt() - 1
        } else if (mode === ItemKind.TEXT) {
            // Text: 3 rows of option menu
            optionRowFirst.value.visibility = View.VISIBLE
            optionRowSecond.value.visibility = View.VISIBLE
            optionRowThird.value.visibility = View.VISIBLE
            getValueLabel().text = drawingSettings.textSize.toString()
            // Text size 120 becomes progress 90 against a max of 220, and the listener adds 30
            // back.
            getSeekBar().max = 220
            getSeekBar().progress = drawingSettings.textSize - 30
        } else if (mode === ItemKind.BLUR) {
            // Blur: only the first row, adjusts blur radius
            optionRowFirst.value.visibility = View.VISIBLE
            optionRowSecond.value.visibility = View.GONE
            optionRowThird.value.visibility = View.GONE
            getValueLabel().text = drawingSettings.blurRadius.toString()
            // Radius 15 gives progress 2. A radius that is not a multiple of 5 is rounded down by
            // integer division, so 12 gives progress 1 while the label still shows 12.
            getSeekBar().max = 4
            getSeekBar().progress = drawingSettings.blurRadius / 5 - 1
        } else {
            // STICKER/EMOJI/STAMP: Hide menu
            optionRowFirst.value.visibility = View.GONE
            // Returns before attaching a listener, so in sticker, emoji and stamp modes the seek
            // bar has none.
            return
        }
        getSeekBar().setOnSeekBarChangeListener(SeekBarListener(mode, this))
    }

    fun showMessage(resId: Int) {
        showToast(Toast.LENGTH_SHORT, getString(resId), false)
    }

    /** Shows the current color in the preview: text color for the text tool, drawing color otherwise. */
    fun updateColorPreview() {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.OVAL
        val color = if (selectedTool === getTextButton()) drawingSettings.textColor else drawingSettings.color
        gradientDrawable.setColor(color)
        colorPreview.value.background = gradientDrawable
    }

    /**
     * Long-click on circle toggles fill/stroke.
     */
    @OnLongClick(viewId = R.id.circle)
    fun onLongClickCircleRectangle1(v: View) {
        // Both long-click handlers go through togglePaintStyle, which uses the view id only to
        // choose the analytics event name.
        togglePaintStyle(v)
    }

    @OnLongClick(viewId = R.id.rectangle)
    fun onLongClickCircleRectangle2(v: View) {
        togglePaintStyle(v)
    }

    /**
     * Back first closes an open panel. If none is open, unsaved changes prompt the discard dialog,
     * and only after that is the default back handling used.
     */
    override fun onBackPressed() {
        if (closePanelIfOpen()) return
        if (getCanvasView().hasChanges()) {
            showDiscardDialog()
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Passes a landscape flag and nothing more. The helper is null once ads have been removed.
        orientationHelper?.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Saves the canvas's max bitmap size for the next decode, with a floor of 2048. For example, a
     * canvas reporting 1500 stores 2048 and one reporting 3000 stores 3000.
     */
    override fun onDestroy() {
        BitmapCache.Holder.INSTANCE.removeListener(densityListener)
        ScreenshotSettings.canvasMaxBitmapWidth.value = Math.max(
            getCanvasView().getCanvasMaxBitmapWidth(),
            2048,
        )
        ScreenshotSettings.canvasMaxBitmapHeight.value = Math.max(
            getCanvasView().getCanvasMaxBitmapHeight(),
            2048,
        )
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home behaves like back for panels and unsaved changes. With nothing to close and no
        // changes, it goes through the when to super.
        if (item.itemId == android.R.id.home) {
            if (closePanelIfOpen()) return true
            if (getCanvasView().hasChanges()) {
                showDiscardDialog()
                return true
            }
        }
        when (item.itemId) {
            R.id.canvas_menu_shared -> {
                // Opens the image picker without a camera tile, and UriShareInvoker receives
                // whatever is picked.
                TedImagePicker.Builder(WeakReference<Context>(this))
                    .showCameraTile(false)
                    .start(UriShareInvoker(this))
            }

            R.id.canvas_menu_redo -> {
                val canvasView = getCanvasView()
                // historyIndex counts the applied history entries, so redo can go up to
                // history.size. For example, with 5 entries and an index of 3, redo gives 4 and
                // undo gives 2.
                if (canvasView.historyIndex < canvasView.history.size) {
                    canvasView.historyIndex = canvasView.historyIndex + 1
                    canvasView.invalidate()
                }

                logAnalyticsEvent(this, "drawing_redo")
            }

            R.id.canvas_menu_undo -> {
                val view = getCanvasView()
                val historyIndex = view.historyIndex
                // Undo stops at 1, so the first history entry is never undone.
                if (historyIndex > 1) {
                    view.historyIndex = historyIndex - 1
                    view.invalidate()
                }

                logAnalyticsEvent(this, "drawing_undo")
            }

            R.id.canvas_menu_undo_all -> {
                val view = getCanvasView()
                // Undo-all drops back to one entry. When the index is already 1, it shows the
                // drawing_saved toast instead.
                if (view.historyIndex > 1) {
                    view.historyIndex = 1
                    view.invalidate()
                } else {
                    showToastResource(R.string.drawing_saved, false)
                }

                logAnalyticsEvent(this, "drawing_undo_all")
            }

            R.id.canvas_menu_save -> {
                // Saving is refused for cached bitmaps and skipped when nothing changed. Otherwise
                // it either asks for a quality first or writes straight to imagePath, because
                // saveImageToPath treats a null path as imagePath.
                if (!loadedFromUri) {
                    showToastResource(R.string.drawing_save_disabled, false)
                } else if (getCanvasView().hasChanges()) {
                    if (ScreenshotSettings.showConfirmWhenEditorSaving.value) {
                        // Ask for the save quality (0-100)
                        val dialogView = LayoutInflater.from(context).inflate(R.layout.drawing_jpeg_quality, null)
                        val seekBar: SeekBar = dialogView.findViewById(R.id.jpeg_quality)
                        val labelView: TextView = dialogView.findViewById(R.id.tv_jpeg_quality)
                        // The dialog's seek bar and label start from the stored editorSaveQuality.
                        // The label follows the seek bar, and the positive button's handler is
                        // given the seek bar to read.
                        val saveQuality = ScreenshotSettings.editorSaveQuality.value
                        labelView.text = saveQuality.toString()
                        seekBar.progress = saveQuality
                        seekBar.setOnSeekBarChangeListener(SeekBarLabelListener(labelView))
                        AlertDialog.Builder(context)
                            .setTitle(R.string.common_action_save__)
                            .setMessage(R.string.drawing_jpeg_quality_tip)
                            .setView(dialogView)
                            .setNegativeButton(R.string.common_action_no, null)
                            .setPositiveButton(R.string.common_action_save__, DialogClickHandler(5, seekBar, this))
                            .show()
                    } else {
                        saveImageToPath(null)
                    }
                } else {
                    showToastResource(R.string.drawing_saved, false)
                }

                logAnalyticsEvent(this, "drawing_save")
            }

            R.id.canvas_menu_save_as -> {
                if (!loadedFromUri) {
                    showToastResource(R.string.drawing_save_disabled, false)
                } else if (getCanvasView().hasChanges()) {
                    // The save dialog starts from the current imagePath, and the path it returns
                    // goes to SaveToPathCallback.
                    val fileNameListener = ImageSaveDialog(context, imagePath)
                    fileNameListener.showSaveDialog(SaveToPathCallback(this))
                } else {
                    showToastResource(R.string.drawing_saved, false)
                }

                logAnalyticsEvent(this, "drawing_save_as")
            }

            R.id.canvas_menu_crop -> {
                // Any existing crop fragment is removed before a new one is added, so only one
                // fragment is ever tagged "crop".
                findFragment("crop")?.let {
                    supportFragmentManager.beginTransaction().apply {
                        remove(it)
                        commit()
                    }
                }
                supportFragmentManager.beginTransaction().apply {
                    setReorderingAllowed(true)
                    add(R.id.option_panel, CropFragment(), "crop")
                    commit()
                }
                // The title is cleared while cropping, and the up button stays on so home can
                // close the crop panel through closePanelIfOpen.
                supportActionBar?.title = ""
                supportActionBar?.setDisplayHomeAsUpEnabled(true)

                logAnalyticsEvent(this, "drawing_crop")
            }

            R.id.canvas_menu_color -> {
                // The background color changes on the canvas and in the settings only when the
                // dialog is confirmed.
                val colorListener = DialogHelper.ColorCallback { color, positive ->
                    if (positive) {
                        getCanvasView().setBaseColor(color)
                        drawingSettings.baseColor = color
                    }
                }
                createColorDialog(context, colorListener)

                logAnalyticsEvent(this, "drawing_bg_color")
            }

            R.id.canvas_menu_share -> {
                // An unchanged image is shared straight from imagePath. A changed one is rendered,
                // given a generated file name in cache/share and written and shared by the
                // coroutine. Cached bitmaps or an empty path cannot be shared.
                if (!loadedFromUri || TextUtils.isEmpty(imagePath)) {
                    showToastResource(R.string.drawing_save_disabled, false)
                } else if (getCanvasView().hasChanges()) {
                    val saveBitmap = try {
                        // After an OutOfMemoryError it forces finalization and a GC, then retries
                        // once outside the try, so a second OutOfMemoryError goes up uncaught. Any
                        // other throwable is wrapped in a RuntimeException.
                        getCanvasView().getBitmap(false)
                    } catch (e: Throwable) {
                        if (e is OutOfMemoryError) {
                            // Free memory, then retry once
                            System.runFinalization()
                            System.gc()

                            getCanvasView().getBitmap(false)
                        } else throw RuntimeException(e)
                    }
                    if (saveBitmap == null) {
                        Logger.debug("DrawingActivity", "saveFile() saveBitmap is null")
                        showToastResource(R.string.common_message_error, false)
                    } else {
                        val fileName = ScreenshotSettings.buildFileNameWithExtension(ScreenshotSettings.getValidImageFileType(), null)
                        val cacheDir = context.cacheDir
                        // mkdirs creates cache/share on first use and does nothing if it already
                        // exists.
                        val shareFileDir = File(cacheDir, "share").apply {
                            mkdirs()
                        }
                        val shareFilePath = File(shareFileDir, fileName).absolutePath
                        // The rendered bitmap goes to shareBitmapCoroutine wrapped in a
                        // Ref.ObjectRef holder.
                        lifecycleScope.launch { shareBitmapCoroutine(this@DrawingActivity, shareFilePath, Ref.ObjectRef<Bitmap>().apply { element = saveBitmap }) }
                    }
                } else {
                    try {
                        val intent = PhotoViewerActivity.createShareIntent(this, imagePath, false)
                        startActivity(Intent.createChooser(intent, context.getString(R.string.share_text_image)))
                    } catch (e: ActivityNotFoundException) {
                        showToastResource(R.string.common_message_error_no_activity, false)
                    }
                }

                logAnalyticsEvent(this, "drawing_share")
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Persist the current drawing settings; failures are ignored
        try {
            // Runs on every pause, not only on exit. toJson fills one JSONObject, and that object
            // is stored as a single string setting.
            val json = JSONObject()
            ScreenshotSettings.DrawingSettings.toJson(drawingSettings, json)
            ScreenshotSettings.drawingSettings.value = json.toString()
        } catch (e: Exception) {
        }
    }

    /**
     * Renders with getBitmapByMatrix, while sharing uses getBitmap(false), and uses the same
     * single OutOfMemoryError retry. The actual write happens later in saveFileCoroutine.
     */
    fun saveImageToPath(path: String?) {
        val bitmap: Bitmap = try {
            getCanvasView().getBitmapByMatrix()
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) {
                // Free memory, then retry once
                System.runFinalization()
                System.gc()

                getCanvasView().getBitmapByMatrix()
            } else throw RuntimeException(e)
        }
        if (bitmap == null) {
            showToastResource(R.string.common_message_error, false)
            return
        }

        // Both a null path and an empty string mean saving over the opened image.
        val targetPath = (if (TextUtils.isEmpty(path)) this.imagePath else path)!!
        lifecycleScope.launch {
            saveFileCoroutine(this@DrawingActivity, targetPath, Ref.ObjectRef<Bitmap>().apply { element = bitmap })
        }
    }

    /**
     * Builds the intent that onViewCreated reads through its "path" extra. A null path there, with
     * no stream extra, makes the activity close right away.
     */
    object Launcher {
        @JvmStatic
        fun createIntent(context: Context, path: String?) = Intent(context, DrawingActivity::class.java)
            .putExtra("path", path)
    }

    /**
     * Holds the palette colors that onViewCreated turns into swatches, along with the helpers for
     * save errors and finishing with the saved location.
     */
    companion object {
        // Colors offered in the palette row
        @JvmField
        val PALETTE = intArrayOf(
            -16777216, // 0
            -12303292, // 1
            -7829368, // 2
            -3355444, // 3
            -769226, // 4
            -1499549, // 5
            -54125, // 6
            -6543440, // 7
            -10011977, // 8
            -12627531, // 9
            -14575885, // A
            -16537100, // B
            -16728876, // C
            -16738680, // D
            -11751600, // E
            -7617718, // F
            -3285959, // 10
            -5317, // 11
            -16121, // 12
            -26624, // 13
            -8825528, // 14
            -10453621, // 15
            -6381922, // 16
        )

        /**
         * Acts only when requestPermissionsIfNeeded(false, ...) returns false. For IO-type
         * failures it proposes another path and asks for confirmation, with the confirm listener
         * receiving that path and the original bitmap. Any other exception, or a failure while
         * building the proposal, shows the generic error dialog and is logged.
         */
        fun showBitmapSaveError(panelActivity: DrawingActivity, originalBitmap: Bitmap, path: String, e: Exception) {
            if (!requestPermissionsIfNeeded(false, panelActivity)) {
                if (e is FileNotFoundException || e is IOException) {
                    try {
                        // The proposed location keeps the failing file's name.
                        var newFile: File = ScreenshotSettings.getShotPathOnScoped2(File(path).name, false)
                        // If the proposal is the very path that failed, the prefix and suffix from
                        // uniqueFileName are joined into a new name instead.
                        if (TextUtils.equals(newFile.absolutePath, path)) {
                            // Try new file name
                            val unique = FileUtils.uniqueFileName(File(path))
                            val fileNamePrefix = unique.first
                            val fileSuffix = unique.second
                            newFile = ScreenshotSettings.getShotPathOnScoped2("$fileNamePrefix$fileSuffix", false)
                        }
                        val filePath = newFile.absolutePath
                        val message = "${panelActivity.getString(R.string.common_message_changed_save_path)}\n\n$filePath"
                        val alertDialog = showConfirmDialog(
                            panelActivity.context,
                            null, message,
                            DialogClickAction(filePath, 1),
                            SaveBitmapDialogClickListener(panelActivity, filePath, originalBitmap),
                        )

                        // Overwrite a file?
                        if (newFile.length() > 0L) {
                            // File.length() is 0 for a missing file, so the positive button is
                            // relabeled as a red Overwrite only when the target already has
                            // content.
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.common_action_overwrite)
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED)
                        }
                    } catch (ex: Exception) {
                        showMessageDialogRes(panelActivity.context, R.string.common_message_error, null)
                        Logger.error(ex, "DrawingActivity bitmapToFile failed(3)")
                    }
                } else {
                    showMessageDialogRes(panelActivity.context, R.string.common_message_error, null)
                    Logger.error(e, "DrawingActivity bitmapToFile failed")
                }
            }
        }

        /**
         * A failure without the flag shows the permission-denied info dialog. A failure with the
         * flag set shows nothing here, because saveBitmap has already reported the SAF error.
         * Success scans the media where needed, returns the location and finishes the activity.
         */
        suspend fun saveResultAndFinish(originalBitmap: Bitmap, panelActivity: DrawingActivity, path: String) {
            val failed = AtomicBoolean(false)
            val uri = AtomicReference("")

            val result = panelActivity.saveBitmap(path, originalBitmap, failed, uri)
            // failed is the fileNotFound flag from saveBitmap, which only a throwing SAF replace
            // sets.
            if (!result && !failed.get()) {
                val title = panelActivity.getString(R.string.common_message_image_permission_denied)
                val message = panelActivity.getString(R.string.common_message_image_permission_denied_info)
                showInfoDialog(panelActivity, title, message)
            } else if (result) {
                val u = uri.get()
                // A new location reported by saveBitmap takes precedence. For example, save-as to
                // a document URI returns that URI string instead of the requested path.
                val realPath = if (u.isNotEmpty()) u else path

                // Media Scanning
                if (!DocumentUris.isContentUri(realPath)) {
                    // Only plain file paths are broadcast to the media scanner, and not when the
                    // setting to hide images from the gallery is on.
                    if (!ScreenshotSettings.shouldHideImageFromGallery()) {
                        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        val contentUri = Uri.fromFile(File(realPath))
                        mediaScanIntent.data = contentUri
                        panelActivity.sendBroadcast(mediaScanIntent)
                    }
                }

                // Sends the location back under the same "path" key that the launch intent uses.
                panelActivity.setResult(Activity.RESULT_OK, Intent().putExtra("path", realPath))
                panelActivity.finish()
            }
        }
    }
}
