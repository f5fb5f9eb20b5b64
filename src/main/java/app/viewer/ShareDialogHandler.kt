/*
 * Reacts to the result of an export, where id is the number of exported items, checked against the
 * size of the list given. Zero shows a not-found message. Otherwise the path in filePath, a
 * content URI or a file path, is turned into a Uri plus a path to display. A completion dialog
 * then offers to open that Uri in another app.
 */
package app.viewer

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import androidx.core.content.FileProvider
import app.dialog2.DialogHelper
import app.support.ImageUtils
import com.draroza.screenshot.R
import java.io.File
import java.util.concurrent.atomic.AtomicReference

class ShareDialogHandler(
    private val activity: Activity,
    private val filePath: AtomicReference<String>,
    private val items: ArrayList<FileModel>
) : (Int) -> Unit {
    override operator fun invoke(id: Int) {
        if (id == 0) {
            DialogHelper.showMessageDialogRes(activity, R.string.imageNotFound, null)
            return
        }
        var path = filePath.get()
        // A value containing "://" is taken as a URI string. A plain path is first looked up in
        // MediaStore and, failing that, wrapped in a FileProvider URI under this app's authority.
        val uri = if (path.contains("://")) {
            Uri.parse(path)
        } else {
            ImageUtils.getMediaUriForPath(activity, path) ?: FileProvider.getUriForFile(
                activity,
                "com.draroza.screenshot.fileprovider",
                File(path)
            )
        }
        // For URI input, the text shown is resolved back to a file path through getPathFromUri.
        if (path.contains("://")) {
            path = ImageUtils.getPathFromUri(activity, uri)
        }
        // A count equal to items.size takes the dialog that appends the file_is_too_large text and
        // adds a share-more button; 3 of 3 lands here, while 2 of 3 goes to the else branch.
        if (id == items.size) {
            path = path + "\n\n" + activity.getString(R.string.file_is_too_large)
            AlertDialog.Builder(activity)
                .setTitle(R.string.task_complete)
                .setMessage(path)
                .setNeutralButton(R.string.cancel, null)
                .setNegativeButton(
                    R.string.share_more,
                    DialogClickHandler(1, activity, uri)
                )
                .setPositiveButton(R.string.open_in_other_app, OpenUriClickListener(activity, uri))
                .setCancelable(false)
                .show()
        } else {
            path = path + "\n\n" + activity.getString(R.string.task_complete_long)
            AlertDialog.Builder(activity)
                .setTitle(R.string.task_complete)
                .setMessage(path)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(
                    R.string.open_in_other_app,
                    OpenUriDialogListener(activity, uri)
                )
                .setCancelable(false)
                .show()
        }
    }
}
