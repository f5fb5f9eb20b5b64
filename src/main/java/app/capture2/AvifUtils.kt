/*
 * Detects, decodes and encodes AVIF images given either a content URI string or a plain file path.
 * Detection and decoding branch on whether the string is a content URI. Encoding has two routes:
 * the native AvifEncoder, which first makes sure the bitmap is ARGB_8888 or RGB_565, and androidx
 * HeifWriter fed one bitmap. Every encode and write method catches exceptions, shows the message
 * in a short toast and returns false instead of throwing.
 */
package app.capture2

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import app.support.ToastUtils
import androidx.heifwriter.HeifWriter
import com.draroza.avifenc.AvifEncoder
import java.io.FileDescriptor

@TargetApi(28)
object AvifUtils {
    @JvmStatic
    fun isAvifImage(context: Context, pathOrUri: String): Boolean {
        // Content URIs are judged only by the MIME type the resolver reports, and paths only by
        // the suffix, which is case-sensitive, so "shot.AVIF" returns false.
        return if (DocumentUris.isContentUri(pathOrUri)) {
            context.contentResolver.getType(Uri.parse(pathOrUri)) == "image/avif"
        } else {
            pathOrUri.endsWith(".avif")
        }
    }

    @JvmStatic
    fun decodeAvif(context: Context, pathOrUri: String): Bitmap? {
        return if (DocumentUris.isContentUri(pathOrUri)) {
            val uri = Uri.parse(pathOrUri)
            // Returns null if the resolver yields no descriptor; use closes the descriptor once
            // decoding returns.
            context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                AvifEncoder.INSTANCE.decodeFileDescriptor(pfd.fileDescriptor)
            }
        } else {
            AvifEncoder.INSTANCE.decodeFile(pathOrUri)
        }
    }

    @JvmStatic
    fun encodeAvifFd(bitmap: Bitmap, fd: FileDescriptor, quality: Int): Boolean {
        return try {
            // Any other config, such as RGBA_F16 or HARDWARE, is copied to ARGB_8888; if copy
            // returns null the !! throws, and the catch below turns that into false.
            val b8Bitmap = (if (bitmap.config == Bitmap.Config.ARGB_8888 || bitmap.config == Bitmap.Config.RGB_565) {
                bitmap
            } else {
                bitmap.copy(Bitmap.Config.ARGB_8888, false)
            })!!
            val success = AvifEncoder.INSTANCE.encodeToFileDescriptor(b8Bitmap, fd, quality, 8)
            // Only the temporary copy is recycled, so the caller's bitmap stays usable after
            // encoding.
            if (b8Bitmap != bitmap) b8Bitmap.recycle()
            success
        } catch (e: Exception) {
            ToastUtils.showToast(Toast.LENGTH_SHORT, e.message, false)
            false
        }
    }

    @JvmStatic
    fun encodeAvifFile(bitmap: Bitmap, path: String, quality: Int): Boolean {
        return try {
            // Same conversion rule as encodeAvifFd; only the output target differs.
            val b8Bitmap = (if (bitmap.config == Bitmap.Config.ARGB_8888 || bitmap.config == Bitmap.Config.RGB_565) {
                bitmap
            } else {
                bitmap.copy(Bitmap.Config.ARGB_8888, false)
            })!!
            val success = AvifEncoder.INSTANCE.encodeToFile(b8Bitmap, path, quality, 8)
            if (b8Bitmap != bitmap) b8Bitmap.recycle()
            success
        } catch (e: Exception) {
            ToastUtils.showToast(Toast.LENGTH_SHORT, e.message, false)
            false
        }
    }

    @JvmStatic
    fun writeAvifFd(bitmap: Bitmap, fd: FileDescriptor, quality: Int): Boolean {
        return try {
            // The writer is sized to the bitmap and takes bitmap input; start, addBitmap and stop
            // must run in that order, and close in the finally releases the writer even when a
            // step throws.
            val builder = HeifWriter.Builder(fd, bitmap.width, bitmap.height, HeifWriter.INPUT_MODE_BITMAP)
            builder.setQuality(quality)
            val writer = builder.build()
            try {
                writer.start()
                writer.addBitmap(bitmap)
                writer.stop(0)
            } finally {
                writer.close()
            }
            true
        } catch (e: Exception) {
            ToastUtils.showToast(Toast.LENGTH_SHORT, e.message, false)
            false
        }
    }

    @JvmStatic
    fun writeAvifFile(bitmap: Bitmap, path: String, quality: Int): Boolean {
        return try {
            // Path variant of writeAvifFd with the same call order; HeifWriter creates or
            // overwrites the file at path.
            val builder = HeifWriter.Builder(path, bitmap.width, bitmap.height, HeifWriter.INPUT_MODE_BITMAP)
            builder.setQuality(quality)
            val writer = builder.build()
            try {
                writer.start()
                writer.addBitmap(bitmap)
                writer.stop(0)
            } finally {
                writer.close()
            }
            true
        } catch (e: Exception) {
            ToastUtils.showToast(Toast.LENGTH_SHORT, e.message, false)
            false
        }
    }
}
