package com.draroza.screenshot.activity

import android.view.View
import app.menu.BaseActivity

/**
 * Mode 0 handles a colour swatch on a DrawingActivity; any other mode does nothing. A target of
 * the wrong class fails the cast.
 */
class OptionClickListener(
    private val target: BaseActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // The view's tag must hold an Int colour, or the cast throws.
                val color = v.tag as Int
                val activity = target as DrawingActivity
                val selectedTool = activity.selectedTool
                val textButton = activity.getTextButton()
                val settings = activity.drawingSettings
                // This is an identity check. The text tool changes the text colour and every other
                // tool changes the stroke colour, and both are persisted to settings.
                if (selectedTool === textButton) {
                    activity.getCanvasView().setTextColor(color)
                    settings.textColor = color
                } else {
                    activity.getCanvasView().setPaintStrokeColor(color)
                    settings.color = color
                }
                activity.updateColorPreview()
            }
        }
    }
}
