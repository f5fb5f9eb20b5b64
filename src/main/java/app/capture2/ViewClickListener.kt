package app.capture2

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.viewer.DialogActionListener
import com.google.android.material.datepicker.MaterialDatePicker
import com.draroza.editor.ui.ApplySettingsClickListener
import com.draroza.editor.ui.DrawingSettingsFragment
import com.draroza.editor.ui.StickerFragment
import com.draroza.screenshot.activity.DrawingActivity
import gun0912.tedimagepicker.TedImagePickerActivity

/**
 * type fixes both the action and what target must be: 1 a MaterialDatePicker, 2 a
 * DrawingSettingsFragment, 3 a StickerFragment, and anything else a TedImagePickerActivity. 0
 * ignores clicks.
 */
class ViewClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> return
            1 -> (target as MaterialDatePicker<*>).onPositiveButtonClick(v)
            2 -> {
                val fragment = target as DrawingSettingsFragment
                // The fragment must be attached to a DrawingActivity, or this cast throws.
                val drawingSettings = (fragment.activity as DrawingActivity).drawingSettings
                val panel = DrawingSettingsFragment.SettingsPanel(fragment.requireContext(), drawingSettings)
                // Settings go to the panel, and the positive button's listener receives both the
                // panel and the settings.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(2131886740)
                    .setView(panel.view)
                    .setPositiveButton(2131886586, ApplySettingsClickListener(fragment, drawingSettings, panel))
                    .setNegativeButton(2131886190, null)
                    .setNeutralButton(2131886737, DialogActionListener(1, fragment, drawingSettings))
                    .show()
            }
            3 -> {
                val ctx = (target as StickerFragment).context
                // When the context is null or another activity, the click does nothing.
                if (ctx is DrawingActivity) {
                    ctx.closePanelIfOpen()
                }
            }
            else -> {
                val tedActivity = target as TedImagePickerActivity
                tedActivity.C()
            }
        }
    }
}
