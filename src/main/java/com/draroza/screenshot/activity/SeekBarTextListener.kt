/*
 * Shows a SeekBar's progress as decimal text in a TextView, for both user and code changes. Touch
 * start and stop do nothing.
 */
package com.draroza.screenshot.activity

import android.widget.SeekBar
import android.widget.TextView

internal class SeekBarTextListener(private val valueText: TextView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        valueText.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
