/*
 * Dispatches a view click on kind and casts the target to the type each branch needs. The branches
 * flip a settings checkbox, set the control notification type to 0 and refresh it, open a color
 * dialog, launch an image picker for a custom sticker, or apply typed text to the drawing canvas.
 * The text branch hides the keyboard first, then writes the text into the drawing settings and the
 * canvas, then closes the panel. An unlisted kind does nothing.
 */
package app.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.draroza.base.view.CommonSettingsView
import com.draroza.editor.ui.StampPickerFragment
import com.draroza.editor.ui.StickerFragment
import com.draroza.editor.ui.StickerPickedCallback
import com.draroza.editor.ui.SwatchColorCallback
import com.draroza.editor.ui.TextStyleFragment
import com.draroza.screenshot.activity.DrawingActivity
import app.dialog2.DialogHelper
import app.screenshot.util.ScreenshotSettings
import gun0912.tedimagepicker.builder.TedImagePicker
import java.lang.ref.WeakReference

internal class MultiActionClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // kind0: CommonSettingsView
            0 -> (target as CommonSettingsView).apply {
                // Only the view's checked state is flipped here, from its current value.
                setChecked(!checkBoxView.isChecked)
            }
            // kind1: NotificationUpdater
            1 -> {
                // Type 0 is stored before updateNotification so the refresh reads the new value.
                ScreenshotSettings.controlNotificationType.value = 0
                (target as NotificationUpdater).updateNotification()
            }
            // kind2: ColorPaletteFragment.Host
            2 -> {
                target as StampPickerFragment.ColorSwatchPanel
                DialogHelper.createColorDialog(
                    target.context,
                    SwatchColorCallback(target, false)
                )
            }
            // kind3: StickerPageFragment
            3 -> {
                target as StickerFragment.StickerPageFragment
                val context = target.requireContext()
                // The builder holds the context through a WeakReference, and the picked image goes
                // to StickerPickedCallback for this fragment.
                val builder = TedImagePicker.Builder(WeakReference(context))
                // The camera tile is hidden, so the picker offers existing images only.
                builder.showCameraTile(false)
                builder.start(StickerPickedCallback(target))
            }
            // kind4: TextEditorFragment
            4 -> {
                target as TextStyleFragment
                val context = target.requireContext()
                val editInput = target.textInput
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden with the input's window token before any other step, and
                // this happens even outside a DrawingActivity.
                imm.hideSoftInputFromWindow(editInput.windowToken, 0)
                val activity = target.context
                // Outside a DrawingActivity the typed text is not applied anywhere.
                if (activity is DrawingActivity) {
                    // The typed text is what the canvas writes next, and what a selected text item shows.
                    activity.drawingSettings.text = editInput.text.toString()
                    activity.getCanvasView().setText(activity.drawingSettings.text)
                    // The panel closes only after the canvas has the new text.
                    activity.closePanelIfOpen()
                }
            }
        }
    }
}
