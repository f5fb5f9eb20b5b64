package app.listeners

import android.net.Uri
import android.view.View
import com.draroza.base.view.CommonSettingsView
import app.screenshot.util.ScreenshotSettings
import app.imagepicker.SelectedUriAdapter

/**
 * kind 0 toggles the folder-button setting; any other kind forwards the clicked uri. target and
 * secondary must match the branch's casts.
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
                val newChecked = !target.checkBoxView.isChecked
                ScreenshotSettings.showFolderButton.value = newChecked
                target.setChecked(newChecked)
                (secondary as NotificationUpdater).updateNotification()
            }
            // other kinds: SelectedUriAdapter
            else -> {
                target as SelectedUriAdapter
                secondary as SelectedUriAdapter.SelectedUriHolder
                // Clicks on an unbound holder (position -1) are dropped, and a null onUriSelected
                // makes the click do nothing.
                secondary.adapterPosition.takeIf { it != -1 }?.let { position ->
                    val actionItem: Uri = target.itemAt(position)
                    target.onUriSelected?.invoke(actionItem)
                }
            }
        }
    }
}
