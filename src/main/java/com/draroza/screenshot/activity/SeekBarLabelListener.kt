/*
 * Copies a SeekBar's progress into a TextView as plain digits on every change, whether from the
 * user or from code; touch start and stop do nothing.
 */
package com.draroza.screenshot.activity

import android.widget.SeekBar
import android.widget.TextView

class SeekBarLabelListener(private val valueView: TextView) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        valueView.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
}
