/*
 * Stores the chosen quality on the activity, then saves. When imagePath is a document URI, a new
 * file named fileName, with a MIME type taken from that name, is created through the resolved
 * document, and its URI becomes the destination. Otherwise folderUri is passed straight on.
 */
package com.draroza.screenshot.activity

import android.net.Uri
import android.provider.DocumentsContract
import com.draroza.screenshot.R
import app.capture2.DocumentUris
import app.support.ToastUtils
import app.screenshot.util.ScreenshotSettings

class SaveToPathCallback(private val activity: DrawingActivity) : (String, String, Int) -> Unit {
    override fun invoke(folderUri: String, fileName: String, quality: Int) {
        activity.jpegQualityOverride = quality

        val srcUri = Uri.parse(activity.imagePath)
        if (DocumentsContract.isDocumentUri(activity.activity, srcUri)) {
            try {
                val srcDocFile =
                    DocumentUris.resolveDocumentFile(activity.activity, activity.imagePath!!)
                val newFile = srcDocFile!!.createFile(
                    ScreenshotSettings.getMimeTypeFromFileName(fileName),
                    fileName,
                )
                activity.saveImageToPath(newFile!!.uri.toString())
            } catch (e: Exception) {
                ToastUtils.showToastResource(R.string.file_save_failed, false)
            }
            // Returning keeps folderUri from also being used once the document branch has run.
            return
        }
        activity.saveImageToPath(folderUri)
    }
}
