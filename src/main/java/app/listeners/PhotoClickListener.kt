/*
 * Flips a settings row's checkbox, stores the new state as the folder-button setting, and has the
 * NotificationUpdater refresh the notification.
 */
package app.listeners

import android.view.View
import com.draroza.base.view.CommonSettingsView
import app.screenshot.util.ScreenshotSettings

/**
 * kind 0 toggles the folder-button setting; any other kind does nothing.
 */
internal class PhotoClickListener(
    val kind: Int,
    val target: Any,
    val secondary: Any,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // kind0: CommonSettingsView
            0 -> {
                target as CommonSettingsView
                // The new value is computed once from the current checkbox, so the stored setting
                // and the view match.
                val newChecked = !target.checkBoxView.isChecked
                ScreenshotSettings.showFolderButton.value = newChecked
                target.setChecked(newChecked)
                (secondary as NotificationUpdater).updateNotification()
            }
        }
    }
}
