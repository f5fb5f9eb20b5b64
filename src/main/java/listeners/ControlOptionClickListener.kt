package listeners

import android.view.View
import app.listeners.NotificationUpdater
import app.screenshot.util.ScreenshotSettings
import com.draroza.base.view.CommonSettingsView

/**
 * kind 0 toggles the checkbox of a CommonSettingsView; kind 1 chooses the modern control
 * notification (type 1) and refreshes it through the NotificationUpdater.
 */
class ControlOptionClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as CommonSettingsView).apply {
                setChecked(!checkBoxView.isChecked)
            }
            else -> {
                // Written before updateNotification, which reads the new type.
                ScreenshotSettings.controlNotificationType.value = 1
                (target as NotificationUpdater).updateNotification()
            }
        }
    }
}
