/*
 * Saves the bitmap through saveBitmap while progress is shown, then opens a chooser to share the
 * saved image.
 */
package com.draroza.screenshot.activity

import android.content.Intent
import android.graphics.Bitmap
import com.draroza.screenshot.R
import app.support.ToastUtils
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

suspend fun shareBitmapCoroutine(
    activity: DrawingActivity,
    path: String?,
    bitmap: Ref.ObjectRef<Bitmap>
) {
    activity.progress.show()
    try {
        // Both values are handed to saveBitmap; when the save returns false, a true failed flag
        // suppresses the generic toast below.
        val failed = AtomicBoolean(false)
        val resolvedPaths = AtomicReference("")
        val saved = activity.saveBitmap(path!!, bitmap.element, failed, resolvedPaths)
        if (saved) {
            var shareTarget: String? = resolvedPaths.get()
            // An empty resolved path becomes null and then falls back to the original path; for
            // example, "" leads to sharing path itself.
            if (shareTarget!!.length <= 0) {
                shareTarget = null
            }
            if (shareTarget == null) {
                shareTarget = path
            }
            val viewIntent =
                PhotoViewerActivity.createShareIntent(activity.activity, shareTarget, false)
            activity.startActivity(
                Intent.createChooser(
                    viewIntent,
                    activity.activity.getString(R.string.share_image_menu)
                )
            )
        } else if (!failed.get()) {
            ToastUtils.showToastResource(R.string.file_save_failed, false)
        }
    } catch (e: Exception) {
        // Any exception, including a null path failing the non-null check, shows its own message
        // as the toast.
        ToastUtils.showToast(0, e.message, false)
    } finally {
        activity.progress.hide()
    }
}
