/*
 * Saves a bitmap through CropImageActivity.innerSaveFile and, if that succeeds, opens a share
 * chooser for the saved file. The work runs between delegate.begin and end.
 */
package com.draroza.screenshot.activity

import android.content.Intent
import android.graphics.Bitmap
import app.support.ToastUtils
import com.draroza.screenshot.R
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class ShareSelectedCoroutine(private val bitmap: Bitmap,
                                      private val activity: CropImageActivity,
                                      private val path: String) {
    suspend fun run() {
        activity.delegate.begin()
        try {
            // These start as false and empty, and both are read only after innerSaveFile returns.
            val isSaved = AtomicBoolean(false)
            val filePath = AtomicReference("")
            val saveSucceeded = activity.innerSaveFile(path, bitmap, isSaved, filePath)

            if (saveSucceeded) {
                // An empty filePath falls back to path: for example, "" becomes null, and ?: then
                // picks path.
                activity.startActivity(
                    Intent.createChooser(
                        PhotoViewerActivity.createShareIntent(
                            activity.activity,
                            filePath.get().ifEmpty { null } ?: path,
                            false
                        ),
                        activity.activity.getString(R.string.share)
                    )
                )
            } else if (!isSaved.get()) {
                // A failed save with isSaved still false shows the failure toast. If isSaved is
                // true, no message is shown.
                ToastUtils.showToastResource(R.string.common_failure, false)
            }
        } catch (e: Exception) {
            ToastUtils.showToast(0, e.message, false)
        } finally {
            activity.delegate.end()
        }
    }
}
