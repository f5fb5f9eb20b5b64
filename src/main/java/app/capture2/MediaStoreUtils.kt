package app.capture2

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.util.concurrent.atomic.AtomicBoolean

/**
 * MediaStore rows of the viewer: which URIs are MediaStore's, their names, their folders, and
 * deleting them.
 */
object MediaStoreUtils {

    @JvmStatic
    fun isMediaUri(uri: Uri?): Boolean = uri != null && MediaStore.AUTHORITY == uri.authority

    /**
     * The row's display name, or null when it cannot be read.
     */
    @JvmStatic
    fun getDisplayName(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Deletes the row, or, where the system wants the user's consent for a row of another app,
     * asks for it and sets requested; the answer comes back as an activity result.
     */
    @JvmStatic
    fun deleteMediaOrRequest(activity: Activity, uri: Uri, requested: AtomicBoolean): Boolean {
        return try {
            activity.contentResolver.delete(uri, null, null) > 0
        } catch (e: SecurityException) {
            val sender = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                    MediaStore.createDeleteRequest(activity.contentResolver, listOf(uri)).intentSender
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e is RecoverableSecurityException ->
                    e.userAction.actionIntent.intentSender
                else -> return false
            }
            activity.startIntentSenderForResult(sender, 106, null, 0, 0, 0)
            requested.set(true)
            false
        }
    }

    /**
     * The MediaStore relative path of a save folder, where SafUtils.saveToSaf files the images:
     * the named folder inside the app's folder under Pictures, or the app's folder for no name or
     * its own name (the folder of a file opened by path that lies in the app's folder).
     */
    @JvmStatic
    fun toRelativePath(folderName: String?): String {
        val root = Environment.DIRECTORY_PICTURES + "/ScreenshotTouch/"
        return if (folderName.isNullOrBlank() || folderName == "ScreenshotTouch") root else "$root$folderName/"
    }
}
