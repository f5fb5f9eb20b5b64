/*
 * Handles the end of CropImageView's image load. On success it takes the drawing cache of the
 * first ImageView child and passes that bitmap to CropLoader.loadInto. On failure it shows the
 * exception message in a dialog that cannot be cancelled.
 */
package com.draroza.screenshot.activity

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import app.capture2.CropLoader
import app.dialog2.DialogHelper
import com.canhub.cropper.CropImageView
import com.draroza.editor.ui.ConfirmClickListener

internal class CropCompleteListener(private val activity: CropImageActivity) : CropImageView.OnSetImageUriCompleteListener {
    override fun onSetImageUriComplete(view: CropImageView, uri: Uri, e: Exception?) {
        if (e == null) {
            var loadedBitmap: Bitmap? = null
            val count = view.childCount
            // Only the first ImageView child is used. If there is none, or its drawing cache is
            // null, loadInto is skipped.
            for (i in 0..<count) {
                val v = view.getChildAt(i)
                if (v is ImageView) {
                    v.buildDrawingCache()
                    val bm = v.drawingCache
                    loadedBitmap = bm
                    break
                }
            }

            if (loadedBitmap != null) {
                CropLoader.loadInto(view, loadedBitmap)
            }
        } else {
            DialogHelper.showMessageDialog(activity.activity, e.message, ConfirmClickListener(activity, 1))
                .apply {
                    setCancelable(false)
                }
        }
    }
}
