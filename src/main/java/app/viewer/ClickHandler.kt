package app.viewer

import android.graphics.BitmapFactory
import android.view.View
import app.screenshot.util.ScreenshotUtils
import com.draroza.editor.ui.StickerFragment
import com.draroza.screenshot.activity.DrawingActivity

/**
 * Click on a sticker the user added from a file (kind 1): the view's tag is the file's path, and
 * the decoded image goes onto the drawing canvas. Built-in stickers go through
 * ActionClickListener kind 3 instead.
 */
class ClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val path = view.tag as? String ?: return
        val activity = (target as StickerFragment.StickerAdapter).context as? DrawingActivity ?: return
        val bitmap = BitmapFactory.decodeFile(path) ?: return
        activity.getCanvasView().addBitmap(bitmap)
        ScreenshotUtils.logAnalyticsEvent(activity, "drawing_sticker_add")
    }
}
