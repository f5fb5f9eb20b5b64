/*
 * For type 0, returns a VideoFragment to its placeholder and completion state, stops queued
 * progress updates and refreshes progress once. Other types do nothing.
 */
package app.viewer

import android.view.View

class VideoActionInvoker(
    val owner: Any,
    val type: Int
) : () -> Any {

    override fun invoke(): Any = when (type) {
        0 -> {
            val vf = owner as VideoFragment
            vf.placeholderView.visibility = View.VISIBLE
            val controller = vf.videoController
            controller.completionView.value.visibility = View.VISIBLE
            controller.playingView.value.visibility = View.GONE
            // Removes any queued progressUpdater posts before the final manual update.
            controller.videoView.removeCallbacks(controller.progressUpdater)
            controller.updateProgress()
            Unit
        }

        // Any other type does nothing.
        else -> {
            Unit
        }
    }
}
