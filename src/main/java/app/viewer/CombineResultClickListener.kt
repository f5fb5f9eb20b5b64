package app.viewer

import android.app.Activity
import android.content.DialogInterface
import com.draroza.screenshot.activity.PhotoViewerActivity

/**
 * "Keep" on the combine result dialog (kind 0): the sources stay and the combined image opens in
 * the viewer.
 */
class CombineResultClickListener(
    val kind: Int,
    val activity: Activity,
    val result: ImageCollage.CombineResult
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.startActivity(
            PhotoViewerActivity.createViewerIntent(activity, result.resultUriStr, null, false, false)
        )
    }
}
