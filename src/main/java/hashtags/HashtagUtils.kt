/*
 * Text helpers for hashtag strings, plus a check that a URI still points to something. Both
 * parsers split on single spaces and strip leading '#' characters. parseHashtags appends the bare
 * tags to the caller's list, while toHashtagTokens returns them with one '#' added back.
 */
package hashtags

import android.net.Uri
import java.io.File

object HashtagUtils {
    fun parseHashtags(text: String, hashtags: ArrayList<String>) {
        text.split(' ').forEach { token ->
            token.trim().trimStart('#').also { hashtag: String ->
                if (hashtag.isNotEmpty()) {
                    hashtags.add(hashtag)
                }
            }
        }
    }

    fun uriExists(context: android.content.Context, uri: Uri): Boolean {
        if (uri.scheme == "content") {
            val dateColumn = if (android.provider.DocumentsContract.isDocumentUri(context, uri)) "last_modified" else "date_added"
            try {
                val cursor = context.contentResolver.query(uri, arrayOf(dateColumn), null, null, null)
                // Without a cursor the check falls back to the file path
                if (cursor != null) {
                    // The result is true only when the query yields at least one row, and use
                    // closes the cursor either way.
                    return cursor.use { it.moveToFirst() }
                }
            } catch (e: Exception) {
                // Any query failure counts as missing, and the file path is not tried.
                return false
            }
        }
        val path = uri.path ?: return false
        return File(path).exists()
    }

    fun toHashtagTokens(text: String): ArrayList<String> {
        return text.split(' ').mapNotNullTo(ArrayList()) { token ->
            token.trim().trimStart('#').takeIf { it.isNotEmpty() }?.let { "#$it" }
        }
    }
}
