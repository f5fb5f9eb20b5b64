package com.draroza.screenshot.activity

import android.util.LruCache

/**
 * Weighs each entry as byteCount / 1024 KiB; an item whose byteCount is still 0 weighs nothing.
 */
class BitmapCache(maxSize: Int) : LruCache<Int, PhotoItem>(maxSize) {
    override fun sizeOf(key: Int, item: PhotoItem): Int {
        return item.byteCount / 1024
    }

    // Evicted bitmaps are dropped, except shared ones and those of the first two items
    override fun entryRemoved(evicted: Boolean, key: Int, oldItem: PhotoItem?, newItem: PhotoItem?) {
        // evicted is false for put replacements and remove(), so those keep the bitmap.
        if (evicted && oldItem?.let { item ->
                !item.isShared && item.bitmap != null && !item.isLoaded && !(item.index == 0 || item.index == 1)
            } == true) {
            oldItem.bitmap = null
        }
    }
}
