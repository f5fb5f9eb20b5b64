package colorpicker

import app.dialog2.DialogHelper
import com.draroza.screenshot.activity.DrawingActivity

/**
 * The editor's full colour picker: a confirmed colour becomes the text colour while the text tool
 * is chosen and the stroke colour otherwise, on the canvas and in the stored settings.
 */
class ColorSelectListener(private val activity: DrawingActivity) : DialogHelper.ColorCallback {
    override fun onColorSelected(color: Int, positive: Boolean) {
        if (!positive) return
        val settings = activity.drawingSettings
        if (activity.selectedTool === activity.getTextButton()) {
            activity.getCanvasView().setTextColor(color)
            settings.textColor = color
        } else {
            activity.getCanvasView().setPaintStrokeColor(color)
            settings.color = color
        }
        activity.updateColorPreview()
    }
}
