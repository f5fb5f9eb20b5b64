package listeners

import android.view.View
import app.listeners.NotificationUpdater
import app.screenshot.util.ScreenshotSettings
import com.draroza.base.view.CommonSettingsView

/**
 * The recording row of the control-notification dialog: turns the record button of the
 * notification on or off and refreshes the notification.
 */
internal class NotificationToggleClickListener(
    val view: CommonSettingsView,
    val updater: NotificationUpdater,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val newChecked = !view.checkBoxView.isChecked
        ScreenshotSettings.enableRecordingScreen.value = newChecked
        view.setChecked(newChecked)
        updater.updateNotification()
    }
}
