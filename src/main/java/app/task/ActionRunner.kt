package app.task

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.draroza.screenshot.activity.DrawingActivity
import com.draroza.screenshot.activity.StitchActivity
import com.draroza.screenshot.activity.WebBrowserActivity

/**
 * A Runnable posted by a screen: code picks the action, target is the screen it runs on.
 */
class ActionRunner(val target: Any, val code: Int) : Runnable {

    override fun run() {
        when (code) {
            // The editor turned and its ad container followed: the canvas is laid out again in the
            // space left to it and redrawn.
            6 -> (target as DrawingActivity).getCanvasView().apply {
                requestLayout()
                invalidate()
            }
            // A stitch row was cut: the stitch now has changes that leaving would lose.
            7 -> (target as StitchActivity).premium = true
            // The browser opened without a URL: its URL bar has focus, so the keyboard is shown.
            8 -> {
                val activity = target as WebBrowserActivity
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(activity.urlEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
