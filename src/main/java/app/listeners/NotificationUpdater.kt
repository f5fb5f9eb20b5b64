/*
 * Refreshes the control notification after a setting changes. It always sends a local
 * ACTION_NOTIFICATION_UPDATE broadcast. When the overlay service isn't running, it starts the
 * service if the notification type is one, and otherwise cancels notification id 1.
 */
package app.listeners

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.capture2.CommonUtils2
import app.screenshot.util.ScreenshotSettings
import com.draroza.base.view.CommonSettingsView
import com.draroza.screenshot.activity.MainActivity
import com.draroza.screenshot.service.OverlayWindowService
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class NotificationUpdater(
    val context: MainActivity,
) {
    /**
     * True on Android 8.0 (API 26) and lower.
     */
    val legacyApi = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O
        /**
         * Must be assigned before PopupMenuClickListener's kind 0 runs on a legacy device, or
         * reading it throws UninitializedPropertyAccessException.
         */
        lateinit var hideStatusIconView:CommonSettingsView

    fun updateNotification() {
        CommonUtils2.sendAction(
            "ACTION_NOTIFICATION_UPDATE",
            LocalBroadcastManager.getInstance(context)
        )
        // A running service gets only the broadcast.
        if (!OverlayWindowService.isRunning) {
            if (ScreenshotSettings.isControlNotificationTypeOne()) {
                OverlayWindowService.start(context)
            } else {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1)
            }
        }
    }
}
