/*
 * Acts only when the reported path equals the activity's current imagePath; it then records
 * isFileUri and shows a toast when that flag is true.
 */
package com.draroza.screenshot.activity

import app.capture.BitmapCache
import app.support.ToastUtils

class PathChangeListener(private val activity: DrawingActivity) : BitmapCache.Callback {
    override fun onResult(path: String?, isFileUri: Boolean) {
        if (activity.imagePath == path) {
            activity.loadedFromUri = isFileUri
            if (isFileUri) {
                ToastUtils.showToastResource(2131886197, false)
            }
        }
    }
}
