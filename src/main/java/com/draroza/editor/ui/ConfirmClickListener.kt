/*
 * Confirms a dialog: action 0 deletes every cached sticker file matched by StickerFilesFilter and
 * empties the sticker page's list, and any other action finishes the crop activity.
 */
package com.draroza.editor.ui

import android.content.DialogInterface
import com.draroza.screenshot.activity.CropImageActivity
import java.io.File
import filters.StickerFilesFilter

class ConfirmClickListener(private val target: Any, private val action: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (action) {
            0 -> {
                val fragment = target as StickerFragment.StickerPageFragment
                val stickersDir = File(fragment.requireContext().cacheDir, "stickers")
                for (name in stickersDir.list(StickerFilesFilter()).orEmpty()) {
                    File(stickersDir, name).delete()
                }
                // The adapter was built with this same list, so clearing it and notifying empties
                // the grid without a rebuild.
                fragment.paths!!.clear()
                fragment.adapter.notifyDataSetChanged()
            }
            else -> {
                (target as CropImageActivity).finish()
            }
        }
    }
}
