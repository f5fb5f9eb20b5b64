/*
 * Flips a settings row's checkbox, stores the new state as the button-text setting, and has the
 * NotificationUpdater refresh the notification.
 */
package app.listeners

import android.view.View
import com.draroza.base.view.CommonSettingsView
import app.screenshot.util.ScreenshotSettings

/**
 * kind 0 toggles the button-text setting; any other kind does nothing.
 */
internal class ImageZoomClickListener(
    val kind: Int,
    val target: Any,
    val secondary: Any,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // kind0: CommonSettingsView
            0 -> {
                target as CommonSettingsView
                // The new value is computed once from the current checkbox and used for both the
                // setting and the view, so the two stay equal.
                val newChecked = !target.checkBoxView.isChecked
                ScreenshotSettings.showButtonText.value = newChecked
                target.setChecked(newChecked)
                (secondary as NotificationUpdater).updateNotification()
            }
        }
    }
}
