package hashtags

import android.net.Uri
import java.io.File

object HashtagUtils {
    fun parseHashtags(text: String, hashtags: ArrayList<String>) {
        s4.l_2.G(text, charArrayOf()).forEach { token ->
            s4.l_2.L(token.trim(), '#').also { hashtag: String ->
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
                    return cursor.use { it.moveToFirst() }
                }
            } catch (e: Exception) {
                return false
            }
        }
        val path = uri.path ?: return false
        return File(path).exists()
    }

    fun toHashtagTokens(text: String): ArrayList<String> {
        return s4.l_2.G(text, charArrayOf()).mapNotNullTo(ArrayList()) { token ->
            s4.l_2.L(token.trim(), '#').takeIf { it.isNotEmpty() }?.let { "#$it" }
        }
    }
}
