/*
 * Saves the bitmap held in the Ref through saveResultAndFinish while progress is shown. On any
 * exception, showBitmapSaveError receives the Ref's current bitmap, the path and the error.
 */
package com.draroza.screenshot.activity

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

suspend fun saveFileCoroutine(
    activity: DrawingActivity,
    path: String,
    bitmap: Ref.ObjectRef<Bitmap>
) {
    activity.progress.show()
    try {
        val `bitmao` = bitmap.element
        DrawingActivity.saveResultAndFinish(`bitmao`, activity, path)
    } catch (e: Exception) {
        val `bitmao` = bitmap.element
        DrawingActivity.showBitmapSaveError(activity, `bitmao`, path, e)
    } finally {
        activity.progress.hide()
    }
}
