/*
 * Maps a file extension to a Bitmap compress format and a MIME type. Extension matching is
 * case-sensitive: anything unmatched, "JPG" included, falls back to PNG and rewrites extension to
 * "png". "avif" and "heif" keep their extension and MIME type but compress as JPEG.
 */
package app.capture2

import android.graphics.Bitmap
import android.os.Build

class ImageFormat(fileExtension: String, val quality: Int) {
    var extension = fileExtension

    val compressFormat: Bitmap.CompressFormat
    val mimeType: String

    init {
        when (fileExtension) {
            "webp" -> {
                // API 30 (R) and later use WEBP_LOSSY; older versions use the deprecated WEBP
                // constant.
                compressFormat =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        Bitmap.CompressFormat.WEBP_LOSSY
                    else
                    @Suppress("deprecation")
                        Bitmap.CompressFormat.WEBP
            }
            "jpg" -> {
                compressFormat = Bitmap.CompressFormat.JPEG
            }
            "avif", "heif" -> {
                compressFormat = Bitmap.CompressFormat.JPEG
            }
            else -> {
                compressFormat = Bitmap.CompressFormat.PNG
                this.extension = "png"
            }
        }

        // Uses the possibly rewritten extension, so for "heif" the else branch gives "image/heif",
        // and every fallback gives "image/png".
        mimeType = when ((this.extension).lowercase()) {
            "jpg" -> "image/jpeg"
            "avif" -> "image/avif"
            else -> "image/" + (this.extension).lowercase()
        }
    }
}
