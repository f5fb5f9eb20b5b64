package app.stitch

import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import app.dialog2.DialogHelper
import app.screenshot.util.ScreenshotSettings

/**
 * The views of the stitch save dialog (layout mdi_dialog_save) that the dialog and its listeners
 * use. It is also the callback of its background colour button: a picked colour is stored and shown.
 */
class StitchBottomSheet(
    val bgColorButton: Button,
    val bgColorLayout: LinearLayout,
    val clipLayout: LinearLayout,
    val compressLayout: FrameLayout,
    val qualityText: TextView,
    val imageTypeSpinner: Spinner,
    val optionCheck: CheckBox,
    val qualityLayout: LinearLayout,
    val qualitySlider: SeekBar,
) : DialogHelper.ColorCallback {
    override fun onColorSelected(color: Int, positive: Boolean) {
        if (positive) {
            ScreenshotSettings.stitchBgColor.set(color)
            bgColorButton.setBackgroundColor(color)
        }
    }
}
