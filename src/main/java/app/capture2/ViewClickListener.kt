/*
 * Handles clicks with one listener whose behaviour and required target are fixed when it is built.
 * Both active branches reach the hosting DrawingActivity, one through the fragment's activity and
 * one through its context.
 */
package app.capture2

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.viewer.DialogActionListener
import androidx.fragment.app.Fragment
import com.draroza.editor.ui.ColorPickConfirmListener
import com.draroza.editor.ui.StampPickerFragment
import com.draroza.screenshot.activity.DrawingActivity

/**
 * type fixes both the action and what target must be: 2 a StampPickerFragment (stamp style
 * dialog), 3 an editor panel fragment (closes it). 0 and any other type ignore clicks.
 */
class ViewClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> return
            2 -> {
                val fragment = target as StampPickerFragment
                // The cast throws unless the fragment is attached to a DrawingActivity.
                val drawingSettings = (fragment.activity as DrawingActivity).drawingSettings
                val panel = StampPickerFragment.ColorSwatchPanel(fragment.requireContext(), drawingSettings)
                // The confirm and neutral listeners share the same settings object, and the
                // confirm listener also gets the swatch panel. The negative button only dismisses
                // the dialog.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(2131886740)
                    .setView(panel.root)
                    .setPositiveButton(2131886586, ColorPickConfirmListener(fragment, drawingSettings, panel))
                    .setNegativeButton(2131886190, null)
                    .setNeutralButton(2131886737, DialogActionListener(1, fragment, drawingSettings))
                    .show()
            }
            3 -> {
                val ctx = (target as Fragment).context
                // Unlike type 2, this branch checks the type first, so a fragment whose context is
                // null or not a DrawingActivity is ignored.
                if (ctx is DrawingActivity) {
                    ctx.closePanelIfOpen()
                }
            }
            else -> {}
        }
    }
}
