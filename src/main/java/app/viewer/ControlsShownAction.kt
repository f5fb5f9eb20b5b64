package app.viewer

import app.support.ViewHelper
import com.draroza.screenshot.activity.PhotoViewerActivity

/**
 * Runs when a video page shows its control bar: the viewer's own buttons over the page (gallery
 * toggle, multiple-selection button) make way for it. ValueProvider kind 0 brings them back when
 * the bar hides.
 */
class ControlsShownAction(val fragment: VideoFragment, val kind: Int) : () -> Unit {
    override fun invoke() {
        val activity = fragment.context as? PhotoViewerActivity ?: return
        ViewHelper.setVisible(activity.galleryToggleView, false)
        ViewHelper.setVisible(activity.multipleButton, false)
    }
}
