/*
 * A successful output-stream result that bundles the open stream with an optional content URI,
 * optional content values and a path string. It always reports success with an empty message.
 * Equality and hashing cover every field, including file, which is always null here, so two
 * results match only when their streams compare equal.
 */
package app.capture2

import android.content.ContentValues
import android.net.Uri
import java.io.File
import java.io.OutputStream

class OutputStreamResultSuccess(
    val stream: OutputStream,
    val uri: Uri? = null,
    val values: ContentValues? = null,
    val dummyPath: String
) : OutputStreamResult(
    errorMessage = "",
    success = true
) {
    val file: File? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutputStreamResultSuccess) return false

        if (stream != other.stream) return false
        if (file != other.file) return false
        if (uri != other.uri) return false
        if (values != other.values) return false
        if (dummyPath != other.dummyPath) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stream.hashCode()
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + (values?.hashCode() ?: 0)
        result = 31 * result + dummyPath.hashCode()
        return result
    }

    /**
     * Prints no field values, so logs never show the stream, the URI or the path.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("OutputStreamResultSuccess").append('(')
        sb.append(')')
        return sb.toString()
    }

}
