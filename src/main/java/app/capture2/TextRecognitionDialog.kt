/*
 * Handles a finished recognition. It joins the recognized blocks into one string, hides the
 * progress indicator, and shows the text in a selectable dialog. The dialog's three button
 * listeners receive the text, the owning helper, or both.
 */
package app.capture2

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.support.ScreenUtils
import app.viewer.DialogClickHandler
import app.viewer.DialogClickListener
import app.viewer.MultiActionClickListener
import com.google.mlkit.vision.text.Text

internal class TextRecognitionDialog(private val owner: TextRecognizerHelper) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val visionText = p1 as Text
        val sb = StringBuilder()
        // Each block is followed by a blank line, so blocks A and B become "A\n\nB\n\n", trailing
        // separator included.
        for (textBlock in visionText.textBlocks) {
            sb.append(textBlock.text).append("\n\n")
        }
        val helper = owner.helper
        helper.hide()
        val finalText = sb.toString()
        val dialogContext = owner.context
        val textView = TextView(dialogContext)
        // Converts 10 dp to pixels for the current display and applies it to all four sides of the
        // text view.
        val padding = ScreenUtils.dpToPx(dialogContext, 10.0f)
        textView.setPadding(padding, padding, padding, padding)
        textView.setText(finalText)
        textView.setTextIsSelectable(true)
        AlertDialog.Builder(dialogContext)
            .setView(textView)
            .setTitle(2131886730)
            .setPositiveButton(
                2131886247,
                MultiActionClickListener(finalText, 2)
            )
            .setNegativeButton(2131886745, DialogClickHandler(3, owner, finalText))
            .setNeutralButton(2131886202, DialogClickListener(owner, 1))
            .show()
    }
}
