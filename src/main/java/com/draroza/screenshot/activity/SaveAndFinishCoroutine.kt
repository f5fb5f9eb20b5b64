/*
 * Saves the bitmap from getWholeBitmap and then recycles it. A null bitmap returns early, and end
 * still runs.
 */
package com.draroza.screenshot.activity

internal class SaveAndFinishCoroutine(private val activity: StitchActivity) {
    suspend fun run() {
        activity.delegate.begin()
        try {
            val bitmap = activity.getWholeBitmap() ?: return
            activity.saveAndFinish(bitmap)
            bitmap.recycle()
        } finally {
            activity.delegate.end()
        }
    }
}
