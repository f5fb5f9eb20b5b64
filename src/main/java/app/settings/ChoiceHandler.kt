package app.settings

import android.content.DialogInterface
import app.screenshot.util.ScreenshotSettings

/**
 * A pick in a settings choice dialog, stored by kind: 1 is the text recognizer's script (its
 * position in the dialog is the stored value).
 */
class ChoiceHandler(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> ScreenshotSettings.textRecognizerScript.value = which
        }
        dialog.dismiss()
    }
}
