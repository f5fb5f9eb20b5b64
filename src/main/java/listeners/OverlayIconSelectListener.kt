package listeners

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.listeners.ContextHolder
import app.screenshot.util.ScreenshotSettings

/**
 * A tap on an icon of the overlay-icon grid selects it alone, stores its id, and tells the
 * overlay service to show it.
 */
internal class OverlayIconSelectListener(
    val icon: OverlayIcon,
    val holder: ContextHolder,
    val iconViews: List<View>,
) : View.OnClickListener {
    override fun onClick(v: View) {
        for (view in iconViews) {
            view.isSelected = view === v
        }
        ScreenshotSettings.overlayIconId.value = icon.id
        LocalBroadcastManager.getInstance(holder.context).sendBroadcast(Intent("ACTION_NOTIFICATION_UPDATE"))
    }
}
