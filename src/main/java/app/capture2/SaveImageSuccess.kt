/*
 * Holds a successful image save: the bitmap, mime type, optional uri and name, and a path.
 * Equality and hashing cover every field, and the parent receives an empty string.
 */
package app.capture2

import android.graphics.Bitmap
import android.net.Uri

import java.io.File

class SaveImageSuccess(
    val bitmap: Bitmap,
    val mimeType: String,
    val uri: Uri?,
    val name: String?,
    val dummyPath: String
) : SaveImageResult("") {
    /**
     * Has no setter and starts as null, so it stays null in every instance and toString prints
     * SaveImageResultSuccess(null).
     */
    val file: File? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SaveImageSuccess) return false

        if (bitmap != other.bitmap) return false
        if (mimeType != other.mimeType) return false
        if (file != other.file) return false
        if (uri != other.uri) return false
        if (name != other.name) return false
        if (dummyPath != other.dummyPath) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields as equals, in the same order, with factor 31. Null fields add
        // 0, so equal objects get equal hashes.
        var result = bitmap.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + dummyPath.hashCode()
        return result
    }

    override fun toString(): String {
        return "SaveImageResultSuccess($file)"
    }
}
