/*
 * Drives the on-screen controls of a video player: play, pause and 5-second skip buttons, a seek
 * bar and a top progress bar, both on a 0..1000 scale. A self-rescheduling runnable refreshes the
 * position, buffer and time labels on about each second boundary while the video plays. It stops
 * while the user drags the seek bar, which isSeeking tracks. Each button press and each end of a
 * seek reschedules clearSaveMenuDelay three seconds ahead, so it runs only after a pause in
 * interaction.
 */
package app.viewer

import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import app.menu.Controller
import app.menu.ViewBinder
import app.screenshot.util.TimeFormatter
import com.draroza.base.OnClick
import com.draroza.screenshot.R
import com.draroza.screenshot.view.MyVideoView

class VideoControls(
    val controls: View, val videoView: MyVideoView, val topProgress: ProgressBar
) : Controller {
    /**
     * Each view is looked up from controls only on first use of value, and is cast to its concrete
     * type where it is used.
     */
    val playButton: Lazy<View> = ViewBinder.lazyView(R.id.button_play, controls)
    val pauseButton: Lazy<View> = ViewBinder.lazyView(R.id.button_pause, controls)
    val currentTimeView: Lazy<View> = ViewBinder.lazyView(R.id.current_time, controls)
    val seekBar: Lazy<View> = ViewBinder.lazyView(R.id.seekbar, controls)
    val durationView: Lazy<View> = ViewBinder.lazyView(R.id.duration, controls)
    var isSeeking: Boolean = false

    // The names the page's play, pause and completion listeners use for these parts.
    val controlBar: View get() = controls
    val centerPlayButton: View get() = topProgress
    val completionView: Lazy<View> get() = playButton
    val playingView: Lazy<View> get() = pauseButton
    val progressUpdater: Runnable get() = videoProgressPlayer
    fun startProgressUpdates() = scheduleProgressUpdate()

    @OnClick(viewId = R.id.button_play)
    fun onClickPlay(v: View) {
        this.videoView.start()
        this.scheduleHide()
    }

    @OnClick(viewId = R.id.button_pause)
    fun onClickPause(v: View) {
        this.videoView.pause()
        this.scheduleHide()
    }

    @OnClick(viewId = R.id.button_rwnd)
    fun onClickRewind(v: View) {
        // Both skip buttons move 5,000 ms from the current position and refresh the bars at once,
        // instead of waiting for the next tick.
        videoView.seekTo(videoView.getCurrentPosition() - 5 * (1000))
        this.updateProgress()
        this.scheduleHide()
    }

    @OnClick(viewId = R.id.button_fwd)
    fun onClickForward(v: View) {
        this.videoView.seekTo(videoView.getCurrentPosition() + 5 * 1000)
        this.updateProgress()
        this.scheduleHide()
    }

    // listeners
    private val seekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (!fromUser) {
                return
            }
            // Maps the 0..1000 progress to milliseconds using Long arithmetic to avoid Int
            // overflow, e.g. 500 on a 90,000 ms video seeks to 45,000. Changes made from code are
            // ignored, so setProgress calls from updateProgress never cause a seek.
            val newPosition: Int = (videoView.getDuration().toLong() * progress / 1000L).toInt()
            videoView.seekTo(newPosition)
            (currentTimeView.value as TextView).setText(TimeFormatter.format(newPosition))
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // Pending progress ticks and clearSaveMenuDelay are cancelled for the drag. Both are
            // restarted when the drag ends.
            isSeeking = true
            videoView.removeCallbacks(videoProgressPlayer)
            videoView.removeCallbacks(clearSaveMenuDelay)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isSeeking = false
            scheduleProgressUpdate()
            scheduleHide()
        }
    }

    val videoProgressPlayer: Runnable = object : Runnable {
        override fun run() {
            val currentTime = this@VideoControls.updateProgress()
            if (!this@VideoControls.isSeeking && videoView.isPlaying()) {
                // The delay lands on the next whole second of playback, e.g. at 2,300 ms it waits
                // 700 ms. The loop ends once playback stops or a drag begins.
                videoView.postDelayed(this, (1000 - (currentTime % 1000)).toLong())
            }
        }
    }

    val clearSaveMenuDelay: DispatchRunnable = DispatchRunnable(this, 0)

    /**
     * onShown and onHidden are replaceable callbacks. This class invokes only onHidden, from
     * switchToProgress.
     */
    var onShown: () -> Unit = UnitProvider(0)

    var onHidden: () -> Unit = VideoUnitProvider(0)

    /**
     * Swaps the control panel for the top progress bar and cancels any pending clearSaveMenuDelay
     * before refreshing the progress and calling onHidden.
     */
    fun switchToProgress() {
        topProgress.setVisibility(View.VISIBLE)
        controls!!.setVisibility(View.GONE)

        videoView.removeCallbacks(clearSaveMenuDelay)
        this.updateProgress()

        onHidden.invoke()
    }

    fun scheduleHide() {
        // Removing the pending run first keeps only one scheduled, so repeated presses push it
        // back to 3,000 ms after the last press.
        this.videoView.removeCallbacks(this.clearSaveMenuDelay)
        this.videoView.postDelayed(this.clearSaveMenuDelay, 3000)
    }

    fun updateProgress(): Int {
        // While the user drags, no view is touched and 0 is returned, so the drag position is not
        // overwritten.
        if (this.isSeeking) {
            return 0
        }
        val currentTime: Int = this.videoView.getCurrentPosition()
        val totalTime: Int = this.videoView.getDuration()
        if (totalTime > 0) {
            // The position is expressed in per mille of the duration, e.g. 30,000 of 120,000 ms
            // gives 250. A duration that is not positive leaves the main progress unchanged.
            val seekPos: Int = (currentTime * 1000L / totalTime).toInt()
            (this.seekBar.value as SeekBar).setProgress(seekPos)
            this.topProgress.setProgress(seekPos)
        }

        // The buffer percentage (0..100) is multiplied by 10 to fit the same 0..1000 scale.
        val percent: Int = videoView.getBufferPercentage() * 10
        (this.seekBar.value as SeekBar).setSecondaryProgress(percent)
        this.topProgress.setSecondaryProgress(percent)

        (this.currentTimeView.value as TextView).setText(TimeFormatter.format(currentTime))
        (this.durationView.value as TextView).setText(TimeFormatter.format(totalTime))

        return currentTime
    }

    fun scheduleProgressUpdate() {
        val currentTime: Int = this.updateProgress()
        // Cancelling first keeps a single tick chain running, even when this is called repeatedly.
        videoView.removeCallbacks(this.videoProgressPlayer)
        videoView.postDelayed(this.videoProgressPlayer, (1000 - (currentTime % 1000)).toLong())
    }

    init {
        // The init block runs after every property initializer above it, so seekListener already
        // exists when it is attached. Both bars get a max of 1000 to match the per mille values.
        ViewBinder.bindClickHandlers(this, controls)

        this.topProgress.setMax(1000)
        (this.seekBar.value as SeekBar).setMax(1000)
        (this.seekBar.value as SeekBar).setOnSeekBarChangeListener(this.seekListener)
    }
}
