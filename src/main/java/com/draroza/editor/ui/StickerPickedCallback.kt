package com.draroza.editor.ui

import android.graphics.Bitmap
import android.net.Uri
import app.capture2.BitmapLoader
import app.support.ToastUtils
import com.draroza.screenshot.R
import java.io.File
import java.io.FileOutputStream

/**
 * The "My stickers" add button's picker result: the picked image, scaled down to a sticker's size,
 * is saved as a PNG in cacheDir/stickers and shown at the end of the page's grid.
 */
class StickerPickedCallback(private val page: StickerFragment.StickerPageFragment) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        val context = page.context ?: return
        try {
            val bitmap = BitmapLoader(context).loadBitmapLimited(uri.toString(), 512 * 512L)
            val dir = File(context.cacheDir, "stickers")
            dir.mkdirs()
            val file = File(dir, "sticker_" + System.currentTimeMillis() + ".png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            page.paths!!.add(file.toString())
            page.adapter.notifyItemInserted(page.paths!!.size - 1)
        } catch (e: Exception) {
            ToastUtils.showToastResource(R.string.common_failure, false)
        }
    }
}
