/*
 * Overwrites the image behind a content Uri with a bitmap, re-encoded in the format the entry
 * already has. The MIME type comes from the query, the resolver, or the display name's extension,
 * in that order, and chooses the encoder. The content is then truncated and rewritten, and a new
 * modification time is stamped on success.
 */
package app.capture2

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.util.Locale

class ReplaceBitmapSuspend (
    val context: Context,
    val uri: Uri,
    val bitmap: Bitmap,
    val quality: Int
) {
    fun invokeSuspend(): Boolean {
        val projection = arrayOf("mime_type", "_display_name")
        val cursor = context.contentResolver.query(uri, projection, null, null, null, null)
            ?: return false

        cursor.use {
            // An empty result leaves no entry to describe, so nothing is written.
            if (!it.moveToFirst()) return false

            val idxMime = it.getColumnIndex("mime_type")
            // getType is used only when the column is absent. A present but null column leaves
            // mime null for the extension lookup below.
            var mime = if (idxMime >= 0) it.getString(idxMime) else context.contentResolver.getType(uri)

            if (mime == null) {
                val idxName = it.getColumnIndex("_display_name")
                if (idxName >= 0) {
                    // For example "shot.PNG" gives "png". A name without a dot yields an empty
                    // extension and no lookup.
                    val ext = it.getString(idxName)?.substringAfterLast('.', "")?.lowercase(Locale.ROOT)
                    if (!ext.isNullOrEmpty()) {
                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                    }
                }
            }

            // Unknown or still-null types fall to JPEG. A null format marks the HEIF family, which
            // Bitmap.compress does not handle here.
            val format = when (mime) {
                "image/jpeg", "image/jpg" -> Bitmap.CompressFormat.JPEG
                "image/png" -> Bitmap.CompressFormat.PNG
                "image/webp" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Bitmap.CompressFormat.WEBP_LOSSY
                    } else {
                        @Suppress("DEPRECATION")
                        Bitmap.CompressFormat.WEBP
                    }
                }
                "image/avif", "image/heif", "image/heic" -> null
                else -> Bitmap.CompressFormat.JPEG
            }

            var success = false

            if (format == null) {
                // AVIF and HEIF are encoded through a file descriptor
                context.contentResolver.openFileDescriptor(uri, "wt")?.use { pfdScope ->
                    success = if (mime == "image/avif") {
                        AvifUtils.encodeAvifFd(bitmap, pfdScope.fileDescriptor, quality)
                    } else {
                        AvifUtils.writeAvifFd(bitmap, pfdScope.fileDescriptor, quality)
                    }
                }
            } else {
                // "wt" truncates first, so a shorter encoding leaves no old trailing bytes. If no
                // stream opens, success stays false.
                context.contentResolver.openOutputStream(uri, "wt")?.use { outStream ->
                    success = bitmap.compress(format, quality, outStream)
                }
            }

            if (success) {
                try {
                    val values = ContentValues().apply {
                        // DATE_MODIFIED is stored in seconds, hence the division of the
                        // millisecond clock.
                        put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
                    }
                    // A failed update is swallowed and does not change the returned result.
                    context.contentResolver.update(uri, values, null, null)
                } catch (ignored: Exception) {}
            }

            return success
        }
    }
}
