package app.capture2

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.widget.Toast
import app.screenshot.util.ScreenshotSettings
import app.support.ToastUtils
import log.Logger
import java.io.FileOutputStream

/**
 * Images written under scoped storage: a MediaStore entry in Pictures/ScreenshotTouch/<folder>,
 * kept pending while its bytes are written, and the documents such entries or picked trees hold.
 */
object SafUtils {

    /**
     * Writes the bitmap as image type fileType (0 PNG, 1 JPG, 2 WEBP, 3 HEIF, 4 AVIF). callback
     * gets the new entry's uri before the bytes are written, so a preview can start from it.
     */
    @JvmStatic
    fun saveToSaf(
        context: Context, bitmap: Bitmap, fileName: String, fileType: Int, quality: Int,
        directoryName: String, callback: ((Uri) -> Any?)?,
    ): SaveImageResult {
        val mimeType = ScreenshotSettings.getImageMimeType(fileType)
        val relativePath = "Pictures/ScreenshotTouch/$directoryName"
        val values = pendingEntryValues(fileName, mimeType, relativePath, System.currentTimeMillis())
        val resolver = context.contentResolver
        val uri = try {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            Logger.logException(e)
            null
        } ?: return SaveImageResult("MediaStore failed to provide a file")
        try {
            callback?.invoke(uri)
            val written = resolver.openFileDescriptor(uri, "w")?.use {
                when (fileType) {
                    3 -> AvifUtils.writeAvifFd(bitmap, it.fileDescriptor, quality)
                    4 -> AvifUtils.encodeAvifFd(bitmap, it.fileDescriptor, quality)
                    else -> FileOutputStream(it.fileDescriptor).use { out -> bitmap.compress(ScreenshotSettings.getCompressFormat(fileType), quality, out) }
                }
            } ?: false
            if (!written) {
                resolver.delete(uri, null, null)
                return SaveImageResult("Could not write $fileName")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
        } catch (e: Exception) {
            deleteDocument(context, uri)
            ScreenshotSettings.throwIfNoSpaceLeft(e)
            Logger.logException(e)
            return SaveImageResult(e.message ?: e.toString())
        }
        return SaveImageSuccess(bitmap, mimeType, uri, fileName, "$relativePath/$fileName")
    }

    /**
     * A new entry's columns in relativePath; from Android 10 it stays pending, hidden from other
     * apps, until IS_PENDING is set to 0.
     */
    @JvmStatic
    fun pendingEntryValues(displayName: String?, mimeType: String, relativePath: String, millis: Long) =
        ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.DATE_ADDED, millis / 1000)
            put(MediaStore.MediaColumns.DATE_MODIFIED, millis / 1000)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.DATE_TAKEN, millis)
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }

    /** Deletes a picked document or a MediaStore entry; false when nothing was deleted. */
    @JvmStatic
    fun deleteDocument(context: Context, uri: Uri): Boolean {
        return try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                DocumentsContract.deleteDocument(context.contentResolver, uri)
            } else {
                context.contentResolver.delete(uri, null, null) > 0
            }
        } catch (e: Exception) {
            Logger.logException(e)
            false
        }
    }

    /** Content the app writes through a resolver rather than a file path. */
    @JvmStatic
    fun isSafUri(uri: Uri?): Boolean = uri != null && "content" == uri.scheme

    /**
     * Renames a MediaStore entry (RenameDialogListener renames documents itself); third is true
     * when it was renamed.
     */
    @JvmStatic
    fun renameSafDocument(activity: Activity, uri: Uri, newName: String): Triple<Uri?, String, Boolean> {
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, newName) }
        return Triple(uri, newName, activity.contentResolver.update(uri, values, null, null) > 0)
    }

    /**
     * Tells the user a write to someone else's image failed. Under scoped storage the system may
     * offer to grant the write: that request is shown instead of the message.
     */
    @JvmStatic
    fun reportError(activity: Activity, e: Exception) {
        Logger.logException(e)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e is RecoverableSecurityException) {
            try {
                activity.startIntentSenderForResult(e.userAction.actionIntent.intentSender, 0, null, 0, 0, 0)
                return
            } catch (ignored: Exception) {
            }
        }
        ToastUtils.showToast(Toast.LENGTH_SHORT, e.message ?: e.toString(), false)
    }
}
