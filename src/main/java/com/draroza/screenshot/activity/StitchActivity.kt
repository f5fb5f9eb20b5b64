/*
 * Lets the user stack several images vertically into one tall image and then save, share, preview
 * or export it as a PDF. The images come from the "uriList" intent extra or from the image picker,
 * and PhotoStripAdapter holds them in the RecyclerView. getWholeBitmap is the shared step behind
 * export: it loads every adapter item off the main thread, sizes a canvas to the widest image and
 * the summed heights, and draws them top to bottom over the stitch background colour.
 * saveAndFinish hands the saved path back to the caller, and share sends it through a chooser;
 * both bracket their work with delegate.begin/end. The back and home presses close the preview
 * first, then may show the unsaved-changes dialog, and only exit when neither applies.
 */
package com.draroza.screenshot.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import ads.BannerAdContainer as AdBannerHelper
import app.ads.NativeAdLoader
import app.billing.RefundChecker
import app.capture.MultiTaskRunnable
import app.capture.StitchHelper
import app.stitch.StitchBottomSheet as SaveDialogBinding
import app.dialog2.DialogHelper
import app.listeners.ImageSaveClickListener
import app.menu.MenuActivity
import app.menu.ViewBinder
import app.support.BitmapSaver
import app.support.ToastUtils
import app.task.ActionRunner
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.viewer.DialogClickListener
import app.viewer.ScreenshotExporter.ExportDialogs
import app.viewer.ImageSaveDialog
import app.viewer.MultiActionClickListener

import com.draroza.base.OnMenuClick
import com.draroza.screenshot.R

import gun0912.tedimagepicker.builder.TedImagePicker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

class StitchActivity : MenuActivity(R.layout.activity_stitch, R.menu.stitch) {
    companion object {
        const val DEFAULT_INDEX = 0
    }
    /**
     * Assigned in onViewCreated; menu handlers, getWholeBitmap and onDestroy all read it, so
     * touching it before the view is created throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: PhotoStripAdapter

    /**
     * When false, showUnsavedChangesDialog returns false at once so back/home exit directly, and
     * delete-all shows a plain delete confirmation instead of the save prompt.
     */
    var premium: Boolean = false

    /**
     * Short-circuit order matters: with the preview open, one press only closes it; the dialog is
     * tried only when there was no preview, and finish runs only when neither consumed the press.
     */
    override fun onHomeSelected() {
        if (!closePreviewFragment() && !showUnsavedChangesDialog()) {
            finish()
        }
    }

    /**
     * Resolved on first .value, so the first access must come after the layout is inflated, as in
     * onViewCreated.
     */
    val recyclerView: Lazy<RecyclerView> = ViewBinder.run { findLazyView(R.id.recyclerView) }

    /**
     * Stays null when ads were removed; onConfigurationChanged reaches it through a safe call, so
     * rotation is ignored in that case.
     */
    @JvmField
    var orientationHelper: AdBannerHelper? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView.value.layoutManager = LinearLayoutManager(this)
        // A missing extra becomes an empty list, which opens the picker straight away below.
        val uriList = intent.getStringArrayListExtra("uriList") ?: ArrayList()
        val listener2 = StitchAdapterListener(this)
        adapter = PhotoStripAdapter(this, uriList, ActionRunner(this, 7), listener2)
        recyclerView.value.adapter = adapter

        if (uriList.isEmpty()) {
            pickImages()
        }

        // The banner helper is registered as a lifecycle callback and the native ad is loaded only
        // while ads have not been removed.
        if (!RefundChecker.HAS_REMOVED_ADS.getValue()) {
            orientationHelper = AdBannerHelper(false, this)
            addLifecycleCallback(orientationHelper!!)
            NativeAdLoader.load(this, MultiTaskRunnable(this, 2))
        }
    }

    /**
     * Result width is the widest image and height the sum of all heights; e.g. 1080x600 and
     * 720x400 give 1080x1000, with the second image drawn at y=600, left-aligned, leaving a 360 px
     * strip of background on its right. Returns null after showing a message on an empty list, an
     * OutOfMemoryError or any other exception. The caller owns the returned bitmap and must
     * recycle it, as onMenuShare does.
     */
    suspend fun getWholeBitmap(): Bitmap? {
        try {
            val bmpList =
                withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher; an item's existing bitmap is reused, otherwise
                    // the adapter loads it, so the list keeps the adapter's order and count.
                    adapter.items.map { item ->
                        var bitmap = item.bitmap
                        if (bitmap == null) {
                            bitmap = adapter.loadBitmap(item)
                        }
                        bitmap
                    }
                }
            // Empty only when the adapter holds no items, since every item maps to one entry.
            if(bmpList.isEmpty()) {
                ToastUtils.showResource(R.string.mdi_msg_text_or_image_required, false)
                return null
            }
            val finalWidth = bmpList.maxOf {
                it.width
            }
            val finalHeight = bmpList.sumOf {
                it.height
            }

            // ARGB_8888 uses 4 bytes per pixel, so 1080x1000 needs about 4.3 MB; long stacks are
            // where the OutOfMemoryError below comes from.
            val finalBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(finalBitmap)
            // The fill shows wherever an image is narrower than the widest one or has transparent
            // pixels.
            canvas.drawColor(ScreenshotSettings.stitchBgColor.getValue())

            // Running y offset: each bitmap starts where the previous one ended.
            var top = 0
            bmpList.forEach {
                val bitmap = it
                canvas.drawBitmap(bitmap, 0f, top.toFloat(), null)
                top += bitmap.height
            }
            return finalBitmap
        } catch (e: OutOfMemoryError) {
            val message1 = getString(R.string.mdi_msg_out_of_memory)
            val message2 = getString(R.string.mdi_msg_full_recreate_advice)
            // The OOM dialog is made non-cancelable so the advice must be acknowledged with its
            // button.
            DialogHelper.showMessageDialog(this, "$message1\n\n$message2", null).setCancelable(false)
        } catch(e: Exception) {
            // Any other failure shows its message as a toast and falls through to return null.
            ToastUtils.showMessage(0, e.message, false)
        }
        return null
    }

    private fun pickImages() {
        // The camera tile is hidden, and the chosen Uris are delivered to ActionCallback.
        val builder = TedImagePicker.Builder(WeakReference(this))
        builder.showCameraTile(false)
        builder.startMultiImage(ActionCallback(this, 1) as (List<Uri>) -> Unit)
    }

    // Fragment 닫기
    fun closePreviewFragment(): Boolean {
        // Returns false when no fragment is tagged "preview"; otherwise removes it, restores the
        // list title and returns true so the caller treats the press as handled.
        val fragment = supportFragmentManager.findFragmentByTag("preview") ?: return false
        supportFragmentManager.commit {
            remove(fragment)
        }
        supportActionBar?.setTitle(getString(R.string.mdi_label_images))
        return true
    }

    // 수정사항 취소
    fun showUnsavedChangesDialog(): Boolean {
        // Returns true when the dialog was shown, which stops back/home from finishing; the
        // dialog's buttons then decide what happens.
        if(!premium) return false

        // The neutral button only dismisses; OK goes to FileDeleteClickListener and Yes to
        // MultiActionClickListener. The positive button is fetched after show() because
        // AlertDialog creates its buttons only then; it is relabelled Save and coloured red.
        val button = androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(R.string.mdi_msg_changes)
            .setNeutralButton(R.string.mdi_label_cancel, null)
            .setNegativeButton(R.string.mdi_label_ok, FileDeleteClickListener(this, 1)).setPositiveButton(R.string.mdi_label_yes, MultiActionClickListener(this, 5)).setCancelable(true).show()
            .getButton(DialogInterface.BUTTON_POSITIVE)
        button.setText(R.string.mdi_action_save)
        button.setTextColor(Color.RED)
        return true
    }

    @OnMenuClick(menuId = R.id.menu_add)
    fun onMenuAddImages(item: MenuItem) {
        pickImages()
        ScreenshotUtils.logAnalyticsEvent(this, "stitch_add_images")
    }

    @OnMenuClick(menuId = R.id.menu_delete_last)
    fun onMenuDeleteLast(menuItem: MenuItem) {
        // Removes only the last item; an empty list changes nothing, but the analytics event is
        // still logged.
        adapter.items.apply {
            if(isNotEmpty()) {
                val lastIndex = lastIndex
                val item = removeAt(lastIndex)
                // Items flagged isShared keep their bitmap; others are recycled and marked
                // unloaded so the memory is released.
                if (!item.isShared) {
                    item.bitmap?.recycle()
                    item.bitmap = null
                    item.isLoaded = false
                }
                // The cache is keyed by position, e.g. with 3 items the entry at index 2 is
                // dropped, and notifyItemRemoved updates just that row.
                adapter.bitmapCache.remove(lastIndex)
                adapter.notifyItemRemoved(lastIndex)
            }
        }
        ScreenshotUtils.logAnalyticsEvent(this, "stitch_delete_last")
    }

    @OnMenuClick(menuId = R.id.menu_delete_all)
    fun onMenuDeleteAll(item: MenuItem) {
        if(adapter.itemCount == 0) {
            ToastUtils.showResource(R.string.mdi_msg_text_or_image_required, false)
            return
        }
        // Premium users see the unsaved-changes text; others see a delete confirmation.
        // DialogClickListener handles the answer in both cases.
        val msgResId = if(premium) R.string.mdi_msg_changes else R.string.mdi_confirm_delete
        val builder = DialogHelper.showConfirmDialog(this, null, getString(msgResId),
            null, DialogClickListener(this, 5))

        if(premium) {
            // -1 is DialogInterface.BUTTON_POSITIVE, relabelled Save in red only for premium.
            builder.getButton(-1).setText(R.string.mdi_action_save)
            builder.getButton(-1).setTextColor(Color.RED)
        }

        ScreenshotUtils.logAnalyticsEvent(this, "stitch_delete_all")
    }

    @OnMenuClick(menuId = R.id.menu_preview)
    fun onMenuPreview(item: MenuItem) {
        if(adapter.items.size == 0) {
            ToastUtils.showResource(R.string.mdi_msg_text_or_image_required, false)
            return
        }

        // The "preview" tag is what closePreviewFragment looks up. The transaction is not added to
        // the back stack, so onBackPressed must close the preview itself.
        supportFragmentManager.commit {
            setReorderingAllowed(true)
            replace(R.id.container, PreviewFragment(), "preview")
        }
        supportActionBar?.setTitle(getString(R.string.mdi_action_preview))
        ScreenshotUtils.logAnalyticsEvent(this, "stitch_preview")
    }

    @OnMenuClick(menuId = R.id.menu_set_stitch_bgcolor)
    fun onMenuSetBgColor(item: MenuItem) {
        DialogHelper.createColorDialog(activity, StitchHelper())
    }

    @OnMenuClick(menuId = R.id.menu_pdf)
    fun onMenuPdf(item: MenuItem) {
        if(adapter.items.size == 0) {
            ToastUtils.showResource(R.string.mdi_msg_text_or_image_required, false)
            return
        }
        // Empty lists are rejected before the PDF quality dialog, whose result is passed to
        // StitchTask.
        ExportDialogs.showQualityDialog(this, StitchTask(this, 0))
    }

    /**
     * z shows the background-colour row; action is handed to the OK button's
     * ImageSaveClickListener.
     */
    fun showSaveOptionsDialog(z: Boolean, action: () -> Unit) {
        val dialogView = layoutInflater.inflate(R.layout.mdi_dialog_save, null)
        // Look up every required view; the id of the first missing one is reported
        var id = R.id.bg_color_button
        // Each lookup leaves id at the view being searched, and a null exits run, so the throw
        // below names the first missing view. Some views are looked up only to check that they
        // exist. The success path returns from the function, so the throw is reached only on a
        // missing view.
        run {
            val button = ViewBindings.findChildViewById<Button>(dialogView, id) ?: return@run
            id = R.id.bg_color_layout
            val bgColorLayout = ViewBindings.findChildViewById<LinearLayout>(dialogView, id) ?: return@run
            id = R.id.bg_color_title
            ViewBindings.findChildViewById<TextView>(dialogView, id) ?: return@run
            id = R.id.clip_layout
            val clipLayout = ViewBindings.findChildViewById<LinearLayout>(dialogView, id) ?: return@run
            id = R.id.clip_text
            ViewBindings.findChildViewById<TextView>(dialogView, id) ?: return@run
            id = R.id.clip_title
            ViewBindings.findChildViewById<TextView>(dialogView, id) ?: return@run
            id = R.id.compress_text
            ViewBindings.findChildViewById<TextView>(dialogView, id) ?: return@run
            id = R.id.compress_type_group
            ViewBindings.findChildViewById<RadioGroup>(dialogView, id) ?: return@run
            id = R.id.compress_type_layout
            val compressLayout = ViewBindings.findChildViewById<FrameLayout>(dialogView, id) ?: return@run
            id = R.id.format_jpg
            ViewBindings.findChildViewById<RadioButton>(dialogView, id) ?: return@run
            id = R.id.image_quality_title
            ViewBindings.findChildViewById<TextView>(dialogView, id) ?: return@run
            id = R.id.image_quality_value
            val qualityText = ViewBindings.findChildViewById<TextView>(dialogView, id) ?: return@run
            id = R.id.image_type_spinner
            val typeSpinner = ViewBindings.findChildViewById<Spinner>(dialogView, id) ?: return@run
            id = R.id.image_type_title
            ViewBindings.findChildViewById<TextView>(dialogView, id) ?: return@run
            id = R.id.keep_original_check
            val optionCheck = ViewBindings.findChildViewById<CheckBox>(dialogView, id) ?: return@run
            id = R.id.quality_layout
            val qualityLayout = ViewBindings.findChildViewById<LinearLayout>(dialogView, id) ?: return@run
            id = R.id.scale_seekbar
            ViewBindings.findChildViewById<SeekBar>(dialogView, id) ?: return@run
            id = R.id.seekbar_quality
            val qualityBar = ViewBindings.findChildViewById<SeekBar>(dialogView, id) ?: return@run
            id = R.id.webp_radio
            ViewBindings.findChildViewById<RadioButton>(dialogView, id) ?: return@run

            val view = SaveDialogBinding(button, bgColorLayout, clipLayout, compressLayout, qualityText,
                typeSpinner, optionCheck, qualityLayout, qualityBar)
            // The compression, keep-original and clip rows are hidden in this dialog.
            compressLayout.visibility = View.GONE
            optionCheck.visibility = View.GONE
            clipLayout.visibility = View.GONE

            // 퀄리티 표시
            val stitchImageQuality = ScreenshotSettings.stitchImageQuality
            // The label and seekbar start at the saved quality; the listener only mirrors progress
            // into the label and writes nothing back to the setting here.
            qualityText.text = stitchImageQuality.getValue().toString()
            qualityBar.progress = stitchImageQuality.getValue()
            qualityBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    view.qualityText.text = progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    view.qualityText.text = seekBar.progress.toString()
                }
            })

            bgColorLayout.visibility = if(z) View.VISIBLE else View.GONE
            // The button shows the current stitch background colour, and a click goes to
            // StitchSheetClickListener with the binding.
            button.setBackgroundColor(ScreenshotSettings.stitchBgColor.getValue())
            button.setOnClickListener(StitchSheetClickListener(this, view))

            // The spinner starts at the saved stitch image type and is given qualityLayout; its
            // return value goes to the OK listener.
            val fileTypinos = ImageSaveDialog.FormatSpinner.setupFormatSpinner(activity, typeSpinner,
                ScreenshotSettings.stitchImageType.getValue(), qualityLayout)

            AlertDialog.Builder(this).setTitle(R.string.mdi_label_images).setView(dialogView)
                .setNegativeButton(R.string.mdi_label_cancel, null)
                .setPositiveButton(R.string.mdi_label_ok, ImageSaveClickListener(view, 2, fileTypinos, action)).show()
            return
        }
        throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(id))
    }

    @OnMenuClick(menuId = R.id.menu_save)
    fun onMenuSaveClick(item: MenuItem) {
        if(adapter.itemCount == 0) {
            ToastUtils.showResource(R.string.mdi_msg_text_or_image_required, false)
            return
        }
        // Save passes true, so the background-colour row is visible, and StitchTask runs on OK.
        showSaveOptionsDialog(true, StitchTask(this, 1))
        ScreenshotUtils.logAnalyticsEvent(this, "stitch_save")
    }

    /**
     * Progress begins only if not already showing, so a caller's begin is not repeated. The bitmap
     * is written on IO with the saved type and quality, and its path is returned to the caller
     * with RESULT_OK. On failure a message dialog appears and the activity stays open; end runs
     * either way.
     */
    suspend fun saveAndFinish(bitmap: Bitmap) {
        try {
            val dialog = delegate.dialog
            if (dialog == null || !dialog.isShowing) {
                delegate.begin()
            }
            val filePath = withContext(Dispatchers.IO) {
                ScreenshotUtils.saveBitmap(this@StitchActivity,
                    bitmap, ScreenshotSettings.stitchImageType.getValue(),
                    ScreenshotSettings.stitchImageQuality.getValue())
            }
            val intent = Intent().putExtra("path", filePath)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } catch (e: Exception) {
            DialogHelper.showMessageDialog(this, e.message, null)
        } finally {
            delegate.end()
        }
    }

    @OnMenuClick(menuId = R.id.menu_share)
    fun onMenuShare(item: MenuItem) {
        if(adapter.items.size == 0) {
            ToastUtils.showResource(R.string.mdi_msg_text_or_image_required, false)
            return
        }
        // lifecycleScope cancels the coroutine when the activity is destroyed. A null bitmap
        // returns early but the finally still ends the progress. Recycling happens only after
        // share has finished writing the file, since share suspends until then.
        lifecycleScope.launch {
            delegate.begin()
            try {
                val finalBitmap = getWholeBitmap() ?: return@launch
                share(finalBitmap)
                finalBitmap.recycle()
            } finally {
                delegate.end()
            }
        }
        // Logged as soon as the coroutine is launched, whatever its outcome.
        ScreenshotUtils.logAnalyticsEvent(this, "stitch_share")
    }

    suspend fun share(bitmap: Bitmap) {
        // The file name follows the valid image type and the file goes under cacheDir/share;
        // mkdirs does nothing if the folder already exists.
        val fileName = ScreenshotSettings.buildFileNameWithExtension(ScreenshotSettings.getValidImageFileType(), null)
        val shareDir = File(activity.cacheDir, "share").apply { mkdirs() }
        val filePath = File(shareDir, fileName).absolutePath
        try {
            val dialog = delegate.dialog
            // When called from onMenuShare the progress is already showing, so begin is skipped.
            if (dialog == null || !dialog.isShowing) {
                delegate.begin()
            }
            withContext(Dispatchers.IO) {
                BitmapSaver.saveBitmap(
                    bitmap,
                    filePath,
                    false,
                    100
                )
            }
            // The share intent built by PhotoViewerActivity for the saved file is wrapped in a
            // chooser.
            val intent = Intent.createChooser(PhotoViewerActivity.createShareIntent(activity, filePath, false),
                    activity.getString(R.string.mdi_action_share))
            startActivity(intent)
        } catch (e: Exception) {
            // A failure while saving or starting the chooser shows the same failed-to-save toast.
            ToastUtils.showResource(R.string.mdi_msg_failed_to_save, false)
        } finally {
            delegate.end()
        }
    }

    override fun onBackPressed() {
        // Same order as onHomeSelected: close the preview, then the unsaved-changes prompt, and
        // only then the default back behaviour.
        if (closePreviewFragment() || showUnsavedChangesDialog()) return

        super.onBackPressed()
    }

    // 화면 회전
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes true for landscape and false for any other orientation.
        orientationHelper?.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    // 비트맵 초기화
    override fun onDestroy() {
        super.onDestroy()
        // Releases the bitmaps the adapter still holds.
        adapter.recycleBitmaps()
    }
}
