package app.progress

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner over the whole window of an activity while work runs; touches under it are held
 * back. show and hide nest: the spinner goes when every show has its hide.
 */
class ProgressHelper(private val activity: Activity) {
    private var count = 0
    private var overlay: View? = null

    val isShowing: Boolean
        get() = count > 0

    fun show() {
        if (count++ > 0) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val frame = FrameLayout(activity)
        frame.isClickable = true
        frame.addView(ProgressBar(activity), FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        content.addView(frame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        overlay = frame
    }

    fun hide() {
        if (count == 0 || --count > 0) return
        overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlay = null
    }
}
