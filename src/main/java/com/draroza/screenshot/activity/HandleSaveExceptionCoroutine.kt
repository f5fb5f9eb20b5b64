/*
 * Saves a cropped bitmap to path through CropImageActivity.saveAndFinish, wrapped in
 * delegate.begin and end. A failure shows a toast and is logged rather than thrown.
 */
package com.draroza.screenshot.activity

import android.graphics.Bitmap
import log.Logger
import androidx.lifecycle.lifecycleScope
import app.support.ToastUtils
import kotlinx.coroutines.launch
import com.draroza.screenshot.R

class HandleSaveExceptionCoroutine(private val bitmap: Bitmap,
                                            private val activity: CropImageActivity,
                                            private val path: String) {
    suspend fun run() {
        activity.delegate.begin()
        try {
            CropImageActivity.saveAndFinish(bitmap, activity, path)
        } catch (e: Exception) {
            ToastUtils.showToastResource(R.string.common_failure, false)
            Logger.error(e, "CropImageActivity bitmapToFile failed(2)")
        } finally {
            // end runs in finally, so it pairs with begin even when the save throws.
            activity.delegate.end()
        }
    }

    /** Runs the save in the activity's lifecycle scope; Java callers start it this way. */
    fun launch() {
        activity.lifecycleScope.launch { run() }
    }
}
