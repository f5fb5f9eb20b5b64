/*
 * Maps document URIs and path strings back to files in the saved storage-access-framework tree,
 * and checks persisted URI grants. resolveDocumentFile relies on ScreenshotSettings.safSavePath
 * holding a tree URI and searches only the top level of that tree.
 */
package app.capture2

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import app.screenshot.util.ScreenshotSettings
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object DocumentUris {

    fun isContentUri(path: String?): Boolean {
        return path?.startsWith("content://") ?: false
    }

    @Throws(UnsupportedEncodingException::class)
    fun resolveDocumentFile(context: Context, uriStr: String): DocumentFile? {
        val documentUri = Uri.parse(uriStr)
        var parts: List<String>
        try {
            val tmp: String = DocumentsContract.getDocumentId(documentUri)
            parts = tmp.split(*charArrayOf()).get(1).split(*charArrayOf())
        } catch (e: Exception) {
            val decodedPath = URLDecoder.decode(uriStr, "UTF-8")
            parts = decodedPath.split("/")
        }
        val size = parts.size
        if (size - 2 >= 0) {
            val fileName = parts.get(size - 2)
            val uri = ScreenshotSettings.safSavePath.value
            return DocumentFile.fromTreeUri(context, Uri.parse(uri))!!.findFile(fileName)
        }
        return null
    }

    /**
     * Returns true only when one persisted grant has exactly this URI string and allows both read
     * and write.
     */
    fun hasPersistedPermission(context: Context, uriString: String): Boolean {
        val persistedList = context.contentResolver.persistedUriPermissions
        val length = persistedList.size
        var i = 0
        while (i < length) {
            val uriPermission = persistedList[i]
            val uriStr = uriPermission.uri.toString()
            if (uriStr == uriString && uriPermission.isWritePermission && uriPermission.isReadPermission) {
                return true
            }
            i++
        }
        return false
    }
}
