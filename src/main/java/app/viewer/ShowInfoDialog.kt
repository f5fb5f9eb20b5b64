/*
 * Loads the video's info text with the suspending loadInfo, then shows it in a dialog titled with
 * the file name, offering copy and share buttons.
 */
package app.viewer

import androidx.appcompat.app.AlertDialog
import com.draroza.screenshot.R

suspend fun VideoInfoDialog.showInfo() {
    val info = loadInfo()

    AlertDialog.Builder(context)
        .setTitle(file.name)
        .setMessage(info)
        .setPositiveButton(R.string.ok, null)
        .setNegativeButton(R.string.copy, DialogClickHandler(2, this, info))
        .setNeutralButton(R.string.share, DialogClickListener(this, 0))
        .show()
}
