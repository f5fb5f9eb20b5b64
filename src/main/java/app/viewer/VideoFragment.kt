/*
 * Plays one video inside a menu fragment, with a thumbnail placeholder and controls that a tap
 * shows or hides. Once the view exists, it wires the play, pause and completion listeners and
 * builds VideoControls around the controller view. It starts playback only while the fragment's
 * menu is visible and otherwise shows the thumbnail. An observer on the host activity's lifecycle
 * records the play state and position on pause and restores them on resume, and onDestroyView
 * removes it and stops playback.
 */
package app.viewer

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.menu.FragmentPathArgument
import app.menu.MenuFragment
import app.screenshot.util.AppFlags
import app.util.AppUtils
import com.draroza.base.OnClick
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.PhotoViewerActivity
import com.draroza.screenshot.view.MyVideoView
import java.io.File

class VideoFragment : MenuFragment() {

    val videoView: MyVideoView by AppUtils.fragmentLazy(this, R.id.video)
    val progressBar: ProgressBar by AppUtils.fragmentLazy(this, R.id.progress_bar)
    val placeholderView: View by AppUtils.fragmentLazy(this, R.id.thumbnail)
    val deleteButton: View by AppUtils.fragmentLazy(this, R.id.btn_delete)
    val controlsButton: View by AppUtils.fragmentLazy(this, R.id.btn_controls)

    val videoPath: String by lazy(LazyThreadSafetyMode.NONE, FragmentPathArgument(this, "") as () -> String)
    val thumbnailDrawable: BitmapDrawable by lazy(VideoThumbnailProvider(this))

    lateinit var videoController: VideoControls
    lateinit var hashtagViewHolder: HashtagViewHolder
    /**
     * wasPlaying starts true, so a resume that comes before any pause restarts playback whenever
     * the menu is visible.
     */
    var savedPosition = 0
    var wasPlaying = true

    val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            wasPlaying = videoView.isPlaying
            savedPosition = videoView.currentPosition
        }

        @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
        fun onResume() {
            // Playback restarts only if the fragment is visible and was playing at pause time;
            // otherwise the saved position is restored so the paused frame stays in place.
            if (menuVisible && wasPlaying) {
                videoView.start()
            } else {
                videoView.seekTo(savedPosition)
            }
        }
    }

    @OnClick(viewId = R.id.btn_delete)
    fun onClickDeleteIcon(view: View) {
        // Any exception is swallowed, including the cast failing when the host is not a
        // PhotoViewerActivity, so the tap then does nothing.
        try {
            val activity = (context as PhotoViewerActivity)
            activity.deleteCurrent()
            return
        } catch (_: Exception) {
            return
        }
    }

    @OnClick(viewId = R.id.thumbnail)
    fun onClickThumbnail(view: View) {
        videoView.start()
    }

    @OnClick(viewId = R.id.video_layout)
    fun onClickVideo(view: View) {
        with(videoController) {
            // Tapping toggles the controls. When they are hidden, they are shown with the seek bar
            // in place of the progress bar, and progress updates and auto-hide are scheduled.
            if (controls.visibility == View.VISIBLE) {
                switchToProgress()
            } else {
                seekBar.value.visibility = View.VISIBLE
                this@VideoFragment.progressBar.visibility = View.GONE
                controls.visibility = View.VISIBLE
                scheduleProgressUpdate()
                scheduleHide()
                onShown()
            }
        }
    }

    override fun onDestroyView() {
        videoView.stopPlayback()
        // The observer is registered on the activity, which outlives this view, so it must be
        // removed here or later pause and resume events would reach a destroyed video view.
        requireActivity().lifecycle.removeObserver(lifecycleObserver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoView.setOnPlayListener(ActionInvoker(this, 0))
        videoView.setOnPauseListener(VideoActionInvoker(this, 0))
        videoView.setOnCompletionListener(VideoCompletionListener(this))
        videoView.setVideoPath(videoPath)

        val controls = requireView().findViewById<View>(R.id.controller)
        // videoController is lateinit, so it has to be assigned here before the click and
        // completion handlers touch it.
        videoController = VideoControls(controls, videoView, progressBar)

        videoController.onHidden = ValueProvider(this, 0)
        videoController.onShown = ControlsShownAction(this, 0)

        if (menuVisible) {
            videoView.start()
        } else {
            placeholderView.background = thumbnailDrawable
        }

        requireActivity().lifecycle.addObserver(lifecycleObserver)

        if (AppFlags.hashtagsEnabled) {
            val context: Context? = this.context
            val icon = view.findViewById<View>(R.id.hashtags_icon)
            val label = view.findViewById<TextView>(R.id.hashtags_label)
            hashtagViewHolder = HashtagViewHolder(context, icon, label, true)

            val uri = if (videoPath.isEmpty()) null
                      else if (videoPath.contains("://")) Uri.parse(videoPath)
                      else Uri.fromFile(File(videoPath))
            hashtagViewHolder.bind(uri)
        }

        controlsButton.setOnClickListener(ClickDispatcher(this, 0))
    }
}
