package app.viewer

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.screenshot.util.ScreenshotDatabase

/**
 * The hashtags row of a page: primary is the hashtag icon, secondary the label with the item's
 * memo and hashtags from the database. With hideWhenEmpty an item without any shows no label.
 */
class HashtagViewHolder(
    val context: Context?,
    val primary: View,
    val secondary: TextView,
    val hideWhenEmpty: Boolean
) {
    fun bind(uri: Uri?) {
        val memoAndHashtags = if (uri != null) ScreenshotDatabase.Holder.instance.getMemoAndHashtags(uri) else null
        val text = listOfNotNull(memoAndHashtags?.first, memoAndHashtags?.second)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        secondary.text = text
        secondary.visibility = if (text.isEmpty() && hideWhenEmpty) View.GONE else View.VISIBLE
    }
}
