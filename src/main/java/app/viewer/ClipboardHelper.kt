package app.viewer

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.screenshot.util.ScreenshotDatabase
import app.screenshot.util.ScreenshotUtils

/**
 * The hashtags row of a page: primary is the hashtag icon, secondary the label with the item's
 * memo and hashtags from the database. A tap on either opens the memo and hashtags editor, whose
 * save (ImageSaveClickListener kind 1) calls onSaved, and the row shows the new text.
 */
class ClipboardHelper(
    context: Context?,
    val primary: View,
    val secondary: TextView,
    val isVideo: Boolean
) {
    @JvmField
    val context: Context = context!!

    fun bind(uri: Uri?) {
        val memoAndHashtags = if (uri != null) ScreenshotDatabase.Holder.instance.getMemoAndHashtags(uri) else null
        val memo = memoAndHashtags?.first ?: ""
        val hashtags = memoAndHashtags?.second ?: ""
        secondary.text = listOf(memo, hashtags).filter { it.isNotBlank() }.joinToString(" ")
        if (uri != null) {
            val editor = ShowEditDialogClickListener(this, uri, memo, hashtags)
            primary.setOnClickListener(editor)
            secondary.setOnClickListener(editor)
        }
    }

    fun onSaved(uri: Uri) = bind(uri)

    companion object {
        /**
         * Puts text on the clipboard; the label is not kept.
         */
        @JvmStatic
        fun copyText(context: Context, label: String?, text: String) = ScreenshotUtils.copyToClipboard(text)
    }
}

/**
 * The name a video page gives its hashtags row.
 */
typealias HashtagViewHolder = ClipboardHelper
