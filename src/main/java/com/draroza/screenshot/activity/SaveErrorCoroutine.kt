/*
 * Saves the bitmap through saveResultAndFinish while the progress indicator is shown. Any
 * exception, including a null path failing the non-null check, ends in the file_save_failed toast
 * and a log entry.
 */
package com.draroza.screenshot.activity

import android.graphics.Bitmap
import com.draroza.screenshot.R
import log.Logger
import app.support.ToastUtils

suspend fun saveErrorCoroutine(
    bitmap: Bitmap, activity: DrawingActivity, path: String?
) {
    activity.progress.show()
    try {
        DrawingActivity.saveResultAndFinish(bitmap, activity, path!!)
    } catch (e: Exception) {
        ToastUtils.showToastResource(R.string.file_save_failed, false)
        Logger.e(e, "DrawingActivity bitmapToFile failed(2)")
    } finally {
        activity.progress.hide()
    }
}
