/*
 * Runs one of two callbacks chosen by code: 0 starts combining the photo viewer's selected paths
 * with the received option, while any other code appends the received URIs as new PhotoItems to
 * the stitch adapter and refreshes it.
 */
package com.draroza.screenshot.activity

import android.net.Uri
import app.viewer.ImageCollage

class ActionCallback(private val gContext: Any, private val code: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (code) {
            0 -> {
                val activity = gContext as PhotoViewerActivity
                ImageCollage.CombineDialogs.startCombine(activity, activity.delegate, activity.getGalleryAdapter(true).getSelectedPaths(true), p1 as ImageCollage.CombineOption)
                return null
            }
            else -> {
                (gContext as StitchActivity).adapter.apply {
                    (p1 as List<Uri>).mapIndexed { index, uri ->
                        PhotoItem(items.size + index, uri.toString())
                    }.apply {
                        // Indices continue after the existing items: with 3 items and 2 URIs, the
                        // new ones get 3 and 4.
                        items.addAll(this)
                    }
                    notifyDataSetChanged()
                }
            }
        }

        // Only non-zero codes reach here and return Unit; code 0 returns null above.
        return Unit
    }
}
