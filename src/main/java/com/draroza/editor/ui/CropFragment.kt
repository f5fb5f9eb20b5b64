/*
 * Lets the user crop the drawing canvas, or run text recognition on part of it. onCreateView takes
 * a snapshot of the canvas, restores any crop rectangle the canvas already holds, and shows both
 * in a CropImageView. From then on the options menu drives the work: Done cuts the chosen
 * rectangle out of the canvas's original bitmap and applies it, Reset clears the crop, and OCR
 * recognizes text in the cropped image. Done (when it succeeds) and Reset both close the panel and
 * recycle the snapshot, so the snapshot is unusable after either one.
 */
package com.draroza.editor.ui

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.capture2.CropLoader
import app.capture2.TextRecognizerHelper
import app.support.ToastUtils
import com.canhub.cropper.CropImageView
import com.google.mlkit.vision.common.InputImage
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.CropImageActivity
import com.draroza.screenshot.activity.DrawingActivity

class CropFragment : Fragment() {

    lateinit var cropView: CropImageView

    private var drawingActivity: DrawingActivity? = null

    var snapshot: Bitmap? = null

    var lastCropRect: Rect? = null

    /**
     * Casts the host activity once and caches it; fails if the fragment is detached or hosted by
     * another activity type.
     */
    fun getDrawingActivity(): DrawingActivity {
        if (drawingActivity == null) {
            drawingActivity = activity as DrawingActivity
        }
        return drawingActivity!!
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops the host's own items, so only the crop actions show while this
        // fragment is open.
        menu.clear()
        inflater.inflate(R.menu.fragment_crop, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        bundle: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_crop, parent, false)
        cropView = root.findViewById(R.id.cropImageView)
        val canvasView = getDrawingActivity().getCanvasView()
        snapshot = canvasView.getSnapshot(true)
        val cropInfo = canvasView.getCropInfo()
        CropImageActivity.AspectRatioHelper.applyAspectRatio(cropView)
        cropView.guidelines = CropImageView.Guidelines.OFF
        cropView.setImageBitmap(snapshot)
        if (cropInfo != null) {
            val rect = cropInfo.cropRect
            // Remembered so Done can tell whether the user actually moved the crop already applied
            // to the canvas.
            lastCropRect = rect
            cropView.cropRect = rect
        }
        // The snapshot is non-null here because it was just assigned above.
        CropLoader.loadInto(cropView, snapshot!!)
        setHasOptionsMenu(true)
        root.setBackgroundColor(getDrawingActivity().drawingSettings.baseColor)
        return root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (CropImageActivity.AspectRatioHelper.onAspectRatioItemSelected(requireActivity(), item, cropView)) {
            return true
        }
        if (item.itemId == R.id.action_done) {
            val cropRect = cropView.cropRect
            if (cropRect == null) {
                ToastUtils.show(R.string.error_operation_failed, false)
            } else {
                val originalBitmap = getDrawingActivity().getCanvasView().getOriginalBitmap()
                val f = snapshot
                // The crop rectangle is measured on the snapshot, so it is only valid on the
                // original bitmap when both have the same size; any mismatch or missing bitmap
                // shows an error and leaves the panel open.
                if (f != null && originalBitmap != null && f.width == originalBitmap.width && f.height == originalBitmap.height) {
                    // A rectangle covering the whole snapshot, e.g. 1080x1920 on a 1080x1920
                    // snapshot, counts as no crop and clears it instead.
                    if (f.width != cropRect.width() || f.height != cropRect.height()) {
                        val g = lastCropRect
                        // An unchanged rectangle is not reapplied; the panel still closes and the
                        // snapshot is still freed below.
                        if (g == null || g != cropRect) {
                            val bitmap = Bitmap.createBitmap(
                                originalBitmap,
                                cropRect.left,
                                cropRect.top,
                                cropRect.width(),
                                cropRect.height()
                            )
                            getDrawingActivity().getCanvasView().applyCrop(bitmap, cropRect)
                        }
                    } else {
                        getDrawingActivity().getCanvasView().applyCrop(null, null)
                    }
                    getDrawingActivity().closePanelIfOpen()
                    val f2 = snapshot
                    if (f2 != null) {
                        // Recycling frees the pixel memory right away; nulling the field keeps
                        // later actions from touching the dead bitmap.
                        f2.recycle()
                        snapshot = null
                    }
                } else {
                    ToastUtils.show(R.string.error_operation_failed, false)
                }
            }
            return true
        }
        if (item.itemId == R.id.action_reset) {
            getDrawingActivity().getCanvasView().applyCrop(null, null)
            getDrawingActivity().closePanelIfOpen()
            snapshot?.let {
                it.recycle()
                snapshot = null
            }
            return true
        }
        if (item.itemId == R.id.action_ocr) {
            val croppedImage = cropView.getCroppedImage()
            if (croppedImage != null) {
                // The cropped bitmap goes to recognition with rotation 0, i.e. as displayed.
                TextRecognizerHelper(getDrawingActivity(), getDrawingActivity().progress).recognize(InputImage.fromBitmap(croppedImage, 0))
            }
            return true
        }
        // Anything not handled above goes to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
