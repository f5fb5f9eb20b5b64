package listeners

import android.view.MenuItem
import android.view.View
import app.listeners.NotificationUpdater
import app.screenshot.util.ScreenshotSettings
import com.draroza.base.view.CommonSettingsView
import com.draroza.screenshot.activity.MainActivity

/**
 * kind 0: the gallery-button row of the control-notification dialog (target the row, secondary
 * the NotificationUpdater). kind 1: the recording-settings action view in the menu (target the
 * MainActivity, secondary its MenuItem), which a click selects like the item itself.
 */
class NotificationOptionClickListener(
    val target: Any,
    val secondary: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                target as CommonSettingsView
                val newChecked = !target.checkBoxView.isChecked
                ScreenshotSettings.showGalleryButton.value = newChecked
                target.setChecked(newChecked)
                (secondary as NotificationUpdater).updateNotification()
            }
            else -> (target as MainActivity).onOptionsItemSelected(secondary as MenuItem)
        }
    }
}
