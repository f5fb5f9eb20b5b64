/*
 * Shows one video from a path argument inside the photo viewer, with a still thumbnail until
 * playback starts and a control overlay that a tap shows or hides. onViewCreated wires the video
 * view's listeners, builds the VideoController over the video and top progress bar, autoplays only
 * on the current page, and registers an observer on the activity's lifecycle. That observer saves
 * play state and position on pause and restores them on resume. onDestroyView stops playback and
 * unregisters the observer.
 */
package com.draroza.screenshot.activity.viewer

import a6.n0_2
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.draroza.base.OnClick
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.PhotoViewerActivity
import com.draroza.screenshot.view.MyVideoView
import r3.VideoController
import y2.BaseFragment
import y2.StringArgument
import y2.bindView

class VideoFragment : BaseFragment() {

    private val videoView: MyVideoView by bindView(this, R.id.video)
    private val topProgress: ProgressBar by bindView(this, R.id.top_progress)
    private val thumbnail: View by bindView(this, R.id.thumbnail)
    private val deleteIcon: View by bindView(this, R.id.delete_icon)

    private val videoPath: String by n0_2.y(StringArgument(this, ""))
    /**
     * The thumbnail is decoded from the video file on first access, which happens only when the
     * fragment opens on a page that is not current.
     */
    private val thumbnailDrawable by lazy {
        val videoThumb =
            ThumbnailUtils.createVideoThumbnail(
                videoPath,
                MediaStore.Video.Thumbnails.MINI_KIND
            )
        BitmapDrawable(videoThumb)
    }
    /**
     * Assigned in onViewCreated, and the click handler and the pause and completion listeners read
     * it.
     */
    private lateinit var videoController: VideoController

    @OnClick(viewId = R.id.delete_icon)
    fun onClickDeleteIcon(v: View) {
        // Deleting is delegated to the hosting activity; if the context is not a
        // PhotoViewerActivity, the cast throws and the tap does nothing.
        try {
            (context as PhotoViewerActivity).deleteCurrent()
        } catch (e: Exception) {
            // ignore
        }
    }

    @OnClick(viewId = R.id.thumbnail)
    fun onClickThumbnail(v: View) {
        videoView.start()
    }

    @OnClick(viewId = 2131296872)
    fun onClickVideo(v: View) {
        val controller = videoController
        // tapping the video hides a visible controller, otherwise shows it
        if (controller.controllerLayout.visibility == View.VISIBLE) {
            controller.hide()
        } else {
            // Showing hides the top progress bar, refreshes the controls, arms the auto-hide, then
            // calls onShow, which makes the delete icon visible.
            controller.topProgress.visibility = View.GONE
            controller.controllerLayout.visibility = View.VISIBLE
            controller.updateControls()
            controller.scheduleHide()
            controller.onShow()
        }
    }

    // save state
    private var wasPlaying = true
    private var savedPosition = 0
    /**
     * It is attached to the activity's lifecycle, not the fragment's, so it follows the screen
     * being paused and resumed.
     */
    private val lifeCycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            wasPlaying = videoView.isPlaying
            savedPosition = videoView.currentPosition
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            // It resumes playback only if this page is current and was playing at pause; otherwise
            // it just restores the saved position.
            if (isCurrentPage && wasPlaying) {
                videoView.start()
            } else {
                videoView.seekTo(savedPosition)
            }
        }
    }

    override fun onDestroyView() {
        videoView.stopPlayback()
        // onViewCreated adds this observer each time a view is created, and the activity outlives
        // that view, so it must be removed here.
        requireActivity().lifecycle.removeObserver(lifeCycleObserver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        videoView.setOnPlayListener {
            // The first play clears the thumbnail overlay so the video becomes visible.
            thumbnail.background = null
        }
        videoView.setOnPauseListener {
            videoController.updateControls()
        }
        videoView.setOnCompletionListener {
            videoController.updateControls()
        }
        videoView.setVideoPath(videoPath)

        // controller
        videoController = VideoController(
            requireView().findViewById(R.id.video_controller),
            videoView,
            topProgress
        )
        videoController.onVisibilityChange = {
            deleteIcon.visibility = if (it) View.VISIBLE else View.GONE
        }
        videoController.onShow = {
            deleteIcon.visibility = View.VISIBLE
        }
        // autoPlay
        if (isCurrentPage) {
            // Only the page currently shown autoplays; other pages display the decoded thumbnail
            // instead.
            videoView.start()
        } else {
            thumbnail.background = thumbnailDrawable
        }

        // It is registered last, once the controller it depends on exists.
        requireActivity().lifecycle.addObserver(lifeCycleObserver)
    }

}
