/*
 * When playback ends, this puts the fragment's video screen back to its idle state: it hides the
 * progress bar and pause button, shows the thumbnail and play button, removes the repeating
 * progress callback and makes one final progress update.
 */
package app.viewer

import android.media.MediaPlayer
import android.view.View
import android.widget.ProgressBar

class VideoCompletionListener(
    private val fragment: VideoFragment
) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer) {
        with(fragment) {
            progressBar.visibility = View.GONE
            placeholderView.visibility = View.VISIBLE
            videoController.playButton.value.visibility = View.VISIBLE
            videoController.pauseButton.value.visibility = View.GONE
            videoController.topProgress.removeCallbacks(videoController.progressUpdater)
            videoController.updateProgress()
        }
    }

}
