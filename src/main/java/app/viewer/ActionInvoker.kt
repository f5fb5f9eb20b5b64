/*
 * Runs a UI step chosen by type: type 0 switches a VideoFragment from its placeholder and
 * completion state to the playing state and starts progress updates.
 */
package app.viewer

import android.content.Context
import android.view.View

class ActionInvoker(
    val target: Any,
    val type: Int
) : () -> Any? {

    override fun invoke(): Any? = when (type) {
        0 -> {
            // Type 0 requires target to be a VideoFragment, because the cast throws otherwise.
            val vf = target as VideoFragment
            vf.placeholderView.visibility = View.GONE
            vf.placeholderView.background = null
            val controller = vf.videoController
            // The center play button is forced visible only while the control bar is hidden.
            if (controller.controlBar.visibility != View.VISIBLE) {
                controller.centerPlayButton.visibility = View.VISIBLE
            }
            controller.completionView.value.visibility = View.GONE
            controller.playingView.value.visibility = View.VISIBLE
            controller.startProgressUpdates()
            Unit
        }

        // Any other type does nothing.
        else -> {
            Unit
        }
    }
}
