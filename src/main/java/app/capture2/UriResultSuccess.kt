/*
 * A successful result that returns a content URI with an open file descriptor instead of a stream,
 * along with optional content values and a path string. It always reports success with an empty
 * message. Equality and hashing use all four fields, and toString prints a fixed label without any
 * field values.
 */
package app.capture2

import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor

class UriResultSuccess(
    val uri: Uri,
    val descriptor: ParcelFileDescriptor,
    val values: ContentValues? = null,
    val dummyPath: String
) : OutputStreamResult(
    errorMessage = "",
    success = true
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UriResultSuccess) return false

        if (uri != other.uri) return false
        if (descriptor != other.descriptor) return false
        if (values != other.values) return false
        if (dummyPath != other.dummyPath) return false

        return true
    }

    /**
     * Combines the field hashes with the usual multiplier of 31, in the same field order that
     * equals compares, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + descriptor.hashCode()
        result = 31 * result + (values?.hashCode() ?: 0)
        result = 31 * result + dummyPath.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("OutputStreamResultSuccess").append('(')
        sb.append(')')
        return sb.toString()
    }

}
