/*
 * Dispatches a view click on kind. Kind 0 toggles the hide-status-bar-icon setting, but only on
 * legacy API levels. Kind 1 opens a popup menu of text alignment and option items, checked from
 * the fragment's current text style. Any other kind dismisses a PopupWindow.
 */
package app.listeners

import android.text.Layout
import android.view.View
import android.widget.PopupMenu
import android.widget.PopupWindow
import com.draroza.editor.ui.TextStyleMenuListener
import com.draroza.editor.ui.TextStyleFragment
import com.draroza.screenshot.R
import app.screenshot.util.ScreenshotSettings
import drawing.TextStyle

internal class PopupMenuClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // kind0: NotificationUpdater
            0 -> {
                target as NotificationUpdater
                // On newer API levels this click changes nothing.
                if (target.legacyApi) {
                    val newHideStatusIcon = !target.hideStatusIconView.checkBoxView.isChecked
                    ScreenshotSettings.hideStatusBarIcon.value = newHideStatusIcon
                    target.hideStatusIconView.setChecked(newHideStatusIcon)
                    target.updateNotification()
                }
            }
            // kind1: TextEditorFragment
            1 -> {
                target as TextStyleFragment
                val popup = PopupMenu(target.requireContext(), v)
                val menu = popup.menu
                // Alignment items use ids 1 to 3 in group 1, and each is checked when it matches
                // the current alignment; ALIGN_OPPOSITE is listed as the right-align item.
                menu.add(1, 1, 0, R.string.action_align_left)
                    .setCheckable(true)
                    .setChecked(target.textStyle.alignment == Layout.Alignment.ALIGN_NORMAL)
                menu.add(1, 2, 0, R.string.action_align_center)
                    .setCheckable(true)
                    .setChecked(target.textStyle.alignment == Layout.Alignment.ALIGN_CENTER)
                menu.add(1, 3, 0, R.string.action_align_right)
                    .setCheckable(true)
                    .setChecked(target.textStyle.alignment == Layout.Alignment.ALIGN_OPPOSITE)
                // With exclusive set, group 1 behaves like radio buttons, so at most one alignment
                // shows as checked.
                menu.setGroupCheckable(1, true, true)
                // Item 4 sits in group 0, so it toggles independently of the alignments and
                // reflects whether FLAG_EXTRA is set.
                menu.add(0, 4, 0, R.string.action_option)
                    .setCheckable(true)
                    .setChecked(target.textStyle.hasFlag(TextStyle.FLAG_EXTRA))
                // Selections by item id 1 to 4 are handled by TextStyleMenuListener for this
                // fragment.
                popup.setOnMenuItemClickListener(TextStyleMenuListener(target))
                popup.show()
            }

            else -> {
                // other kinds: PopupWindow
                target as PopupWindow
                target.dismiss()
            }
        }
    }
}
