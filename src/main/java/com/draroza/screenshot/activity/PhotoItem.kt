/*
 * Holds one strip image's index, source path and bitmap, with flags for sharing, loading and cut
 * changes.
 */
package com.draroza.screenshot.activity

import android.graphics.Bitmap

class PhotoItem(
    val index: Int,
    val uriPath: String,
) {
    var bitmap: Bitmap? = null
    var isShared = false
    var isLoaded = false
    var byteCount = 0
    /** Set once a cut changed this item's bitmap. */
    @JvmField
    var modified = false

    /**
     * The old bitmap is recycled only if it was not shared; byteCount keeps the first bitmap's
     * size, which the cache uses for sizing.
     */
    fun setBitmap(bitmap: Bitmap, isShared: Boolean) {
        if (! this.isShared) {
            this.bitmap?.recycle()
        }
        this.bitmap = bitmap
        this.isShared = isShared

        if (byteCount == 0) {
            byteCount = bitmap.byteCount
        }
    }
}
