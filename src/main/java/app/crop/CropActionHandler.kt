/*
 * Saves the cropped image for the CropImageActivity passed as target, reading the three callback
 * arguments as a new file path, a display name and a quality value. The quality is stored on the
 * activity before anything is written. When the activity's image path is a document URI, a new
 * file is created in the document resolved from that path and its URI is saved. Otherwise the
 * plain path is saved directly.
 */
package app.crop

import android.net.Uri
import android.provider.DocumentsContract
import app.capture2.DocumentUris
import app.screenshot.util.ScreenshotSettings
import app.support.ToastUtils
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.CropImageActivity

/**
 * Callback that saves the cropped image for a CropImageActivity, whatever the kind. It returns
 * Unit.
 */
internal class CropActionHandler(private val target: Any, private val kind: Int) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Unit =
        when (kind) {
            else -> {
                // The casts throw ClassCastException if the caller passes other types; p3 becomes
                // the activity's quality.
                val newPath = p1 as String
                val displayName = p2 as String
                val intValue = p3 as Int
                val activity = target as CropImageActivity
                activity.quality = intValue
                // Document URIs are written through the storage access framework
                if (DocumentsContract.isDocumentUri(activity.activity, Uri.parse(activity.imagePath))) {
                    try {
                        // Both !! turn a failed resolve or createFile into an exception, so the
                        // catch below shows the save-failed toast instead.
                        val fileSafe =
                            DocumentUris
                                .resolveDocumentFile(
                                    activity.activity,
                                    activity.imagePath!!,
                                )!!
                                .createFile(
                                    ScreenshotSettings.getMimeTypeFromFileName(displayName),
                                    displayName,
                                )!!
                        val fileUriString = fileSafe.uri.toString()
                        activity.saveFile(fileUriString)
                    } catch (e: Exception) {
                        ToastUtils.showToastResource(R.string.save_failed_file_safe, false)
                    }
                } else {
                    activity.saveFile(newPath)
                }
                Unit
            }
        }
}
