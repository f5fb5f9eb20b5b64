/*
 * Handles the result of an image combine. Inside PhotoViewerActivity it passes the saved output to
 * the activity and shows an error when the combined count differs from the requested list.
 * Anywhere else it opens a dialog that cannot be cancelled. If every image was combined, that
 * dialog offers cancel, keep and delete buttons. Otherwise it shows an error with cancel and
 * delete buttons, and delete is wired to a different listener.
 */
package app.viewer

import android.app.Activity
import android.app.AlertDialog
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.PhotoViewerActivity
import app.dialog2.DialogHelper

class CombineResultHandler(
    private val activity: Activity,
    private val uriStrings: ArrayList<String>
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        val result = p1 as ImageCollage.CombineResult
        if (activity is PhotoViewerActivity) {
            activity.onCombineFinished(result.resultUriStr)
            // A count that differs from the list size means some images were not drawn, yet the
            // output is still handed to the activity before the error appears.
            if (result.count != uriStrings.size) {
                DialogHelper.showMessageDialogRes(activity, R.string.err_raw_error, null)
            }
            return
        } else {
            if (result.count == uriStrings.size) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_delete_combined_images)
                    .setNeutralButton(R.string.cancel, null)
                    .setNegativeButton(R.string.keep, CombineResultClickListener(0, activity, result))
                    .setPositiveButton(R.string.delete, ActivityClickListener(activity, 0))
                    .setCancelable(false)
                    .show()
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.err_raw_error)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, ActivityFinishClickListener(activity, 0))
                    .setCancelable(false)
                    .show()
            }
            return
        }
    }
}
