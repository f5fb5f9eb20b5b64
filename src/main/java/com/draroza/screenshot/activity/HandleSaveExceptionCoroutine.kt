package com.draroza.screenshot.activity

import android.graphics.Bitmap
import app.logging.Logger
import app.support.ToastUtils
import com.draroza.screenshot.R

internal class HandleSaveExceptionCoroutine(private val bitmap: Bitmap,
                                            private val activity: CropImageActivity,
                                            private val path: String) {
    suspend fun run() {
        activity.delegate.begin()
        try {
            // Failures are reported by toast and log, not rethrown. delegate.end() runs either
            // way.
            CropImageActivity.saveAndFinish(bitmap, activity, path)
        } catch (e: Exception) {
            ToastUtils.showToastResource(R.string.common_failure, false)
            Logger.error(e, "CropImageActivity bitmapToFile failed(2)")
        } finally {
            activity.delegate.end()
        }
    }
}
