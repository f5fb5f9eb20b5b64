package com.draroza.screenshot.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView that reports when playback starts and when it is paused, so a video page can swap
 * its thumbnail and controls.
 */
class MyVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {
    private var onPlay: (() -> Any?)? = null
    private var onPause: (() -> Any?)? = null

    fun setOnPlayListener(listener: () -> Any?) {
        onPlay = listener
    }

    fun setOnPauseListener(listener: () -> Any?) {
        onPause = listener
    }

    override fun start() {
        super.start()
        onPlay?.invoke()
    }

    override fun pause() {
        super.pause()
        onPause?.invoke()
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
