/*
 * Loads bitmaps from "://" URIs or file paths, either at full size or downsampled to a pixel
 * budget, then applies the EXIF orientation. Both load methods decode first and read orientation
 * in a separate pass over the source, then draw through the matrix into a new bitmap and recycle
 * the decoded one. Downsampling reads only the bounds, derives a scale factor from the ratio of
 * pixel count to limit, and hands it to ImageUtils.computeSampleSize with the canvas maximum size
 * settings. The companion also writes a link URL into a saved image's EXIF.
 */
package app.capture2

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import app.screenshot.LinkTarget
import app.screenshot.util.ScreenshotSettings
import app.support.ImageUtils
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import kotlin.math.sqrt

class BitmapLoader(val appContext: Context) {

    /**
     * A pixel count, not a byte count, fixed at construction; callers can pass it as the limit to
     * loadBitmapLimited.
     */
    val memoryLimit: Long

    init {
        val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Pixel budget for downsampled decoding, scaled by the large memory class
        memoryLimit = when {
            // Worked values: 36,000,000 pixels, 16,777,216, 4,194,304, or 2,097,152 below 128; a
            // large memory class of 384 takes the second branch.
            activityManager.largeMemoryClass >= 512 -> 2000 * 2000 * 9L
            activityManager.largeMemoryClass >= 256 -> 4096 * 4096L
            activityManager.largeMemoryClass >= 128 -> 2048 * 2048L
            else -> 2048 * 1024L
        }
    }

    @Throws(FileNotFoundException::class)
    fun loadBitmap(pathOrUri: String): Bitmap {
        // The source is opened twice, once to decode and once for EXIF, so a stream-only source
        // must be reopenable.
        val bitmap = decodeBitmap(pathOrUri)
        val matrix = readOrientationMatrix(pathOrUri)
        return if (matrix != null) {
            val orientedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            bitmap.recycle()
            orientedBitmap
        } else bitmap
    }

    // Loads the bitmap downsampled to the given pixel limit, then applies the EXIF orientation
    fun loadBitmapLimited(pathOrUri: String, limit: Long): Bitmap {
        // A limit of zero or less decodes at full size.
        val bitmap = decodeSampled(pathOrUri, limit)
        val matrix = readOrientationMatrix(pathOrUri)
        return if (matrix != null) {
            val orientedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            bitmap.recycle()
            orientedBitmap
        } else bitmap
    }

    fun readOrientationMatrix(pathOrUri: String): Matrix? {
        return try {
            // A null stream makes the whole method return null, so the image loads unrotated.
            val exif: androidx.exifinterface.media.ExifInterface = if (pathOrUri.contains("://")) {
                appContext.contentResolver.openInputStream(Uri.parse(pathOrUri))?.use { inputStream ->
                    androidx.exifinterface.media.ExifInterface(inputStream)
                } ?: return null
            } else {
                androidx.exifinterface.media.ExifInterface(pathOrUri)
            }
            // A missing tag reads as UNDEFINED and falls to the null branch.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            val matrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_NORMAL -> return null
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> // left right reversed mirror
                    matrix.preScale(-1f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180 ->
                    matrix.setRotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> // upside down mirror
                    matrix.preScale(1f, -1f)
                // Transpose and transverse also yield null, so such images load as stored.
                ExifInterface.ORIENTATION_TRANSPOSE -> // flipped about top-right <--> bottom-left axis
                    return null
                ExifInterface.ORIENTATION_ROTATE_90 ->
                    matrix.setRotate(90f)
                ExifInterface.ORIENTATION_TRANSVERSE -> // flipped about top-left <--> bottom-right axis
                    return null
                ExifInterface.ORIENTATION_ROTATE_270 ->
                    matrix.setRotate(270f)
                ExifInterface.ORIENTATION_UNDEFINED ->
                    return null
                else -> return null
            }
            matrix
        } catch(e: Exception) {
            null
        }
    }

    @Throws(FileNotFoundException::class)
    fun decodeBitmap(pathOrUri: String): Bitmap {
        // A missing source throws FileNotFoundException, while a source that exists but cannot be
        // decoded fails on the !! with a NullPointerException.
        return if (pathOrUri.contains("://")) {
            appContext.contentResolver.openInputStream(Uri.parse(pathOrUri)).use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }!!
        } else {
            FileInputStream(pathOrUri).use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }!!
        }
    }

    // Decodes the bitmap downsampled so that it stays within the pixel limit
    fun decodeSampled(pathOrUri: String, limit: Long): Bitmap {
        return if (pathOrUri.contains("://")) {
            val uri = Uri.parse(pathOrUri)
            val contentResolver = appContext.contentResolver
            if (limit > 0) {
                // The bounds pass consumes the stream, so a second stream is opened for the real
                // decode; if the first open returns null the sample size falls back to 1.
                val inSampleSize = contentResolver.openInputStream(uri)?.use {
                    calculateInSampleSize(it, limit)
                } ?: 1
                contentResolver.openInputStream(uri).use {
                    val options = BitmapFactory.Options()
                    options.inSampleSize = inSampleSize
                    BitmapFactory.decodeStream(it, null, options)!!
                }
            } else {
                contentResolver.openInputStream(uri).use {
                    BitmapFactory.decodeStream(it)
                }
            }
        } else {
            if (limit > 0) {
                val options = BitmapFactory.Options().apply {
                    // Decode bounds only
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(pathOrUri, options)
                val width: Int = options.outWidth
                val height: Int = options.outHeight
                // Example: 4000×3000 is 12,000,000 pixels against a limit of 4,194,304; the ratio
                // is about 2.86, its square root about 1.69, and ceil gives a scale factor of 2
                // for computeSampleSize.
                if (width.toLong() * height > limit) {
                    // Guards against zero or negative bounds, which a failed bounds decode
                    // reports.
                    val scaleFactor = if (width > 0 && height > 0) {
                        Math.ceil(
                            sqrt(
                                (width.toDouble() * height)
                                        / limit
                            )
                        ).toInt()
                    } else 1
                    options.inSampleSize = ImageUtils.computeSampleSize(
                        width, height,
                        ScreenshotSettings.canvasMaxBitmapWidth.value,
                        ScreenshotSettings.canvasMaxBitmapHeight.value,
                        scaleFactor,
                    )
                }
                // Reuses the options, so the sample size set above applies; when the image is
                // within the limit, inSampleSize stays at its default and the file decodes at full
                // size.
                options.inJustDecodeBounds = false
                BitmapFactory.decodeFile(pathOrUri, options)
            } else
                BitmapFactory.decodeFile(pathOrUri)!!
        }
    }

    companion object {
        // Reads the image bounds from the stream and returns a sample size that keeps it within the pixel limit
        @JvmStatic
        fun calculateInSampleSize(inputStream: InputStream, limit: Long): Int {
            val options = BitmapFactory.Options().apply {
                // Decode bounds only
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeStream(inputStream, null, options)
            val width: Int = options.outWidth
            val height: Int = options.outHeight
            if (width.toLong() * height > limit) {
                val scaleFactor = if (width > 0 && height > 0) {
                    Math.ceil(
                        sqrt(
                            (width.toDouble() * height)
                                    / limit
                        )
                    ).toInt()
                } else 1
                return ImageUtils.computeSampleSize(
                    width, height,
                    ScreenshotSettings.canvasMaxBitmapWidth.value,
                    ScreenshotSettings.canvasMaxBitmapHeight.value,
                    scaleFactor,
                )
            }
            return 1
        }

        @JvmStatic
        fun writeExifMetadata(context: Context, imageUri: Uri, target: LinkTarget?, backInfo: Int) {
            // Writes nothing unless a target is given, backInfo is exactly 1 and the URL is
            // non-empty.
            val linkTarget = target?.takeIf { backInfo == 1 }
                ?: return
            val url = linkTarget.url.takeIf { it.isNotEmpty() } ?: return
            // Any exception while writing is swallowed, leaving the image without the tags.
            try {
                val urlWithProtocol = if (!url.contains("://")) "https://$url" else url
                // File URIs are edited through their path; other URIs go through a read-write
                // descriptor, and saveAttributes rewrites the image in place.
                if (imageUri.scheme == ContentResolver.SCHEME_FILE) {
                    val exif = androidx.exifinterface.media.ExifInterface(imageUri.path!!).apply {
                        setAttribute(ExifInterface.TAG_SOFTWARE, "Screenshot touch")
                        setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, urlWithProtocol)
                    }
                    exif.saveAttributes()
                } else {
                    context.contentResolver.openFileDescriptor(imageUri, "rw")?.use { pfd ->
                        val exif = androidx.exifinterface.media.ExifInterface(pfd.fileDescriptor).apply {
                            setAttribute(ExifInterface.TAG_SOFTWARE, "Screenshot touch")
                            setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, urlWithProtocol)
                        }
                        exif.saveAttributes()
                    }
                }
            } catch (ignore: Exception) {
            }
        }
    }
}
