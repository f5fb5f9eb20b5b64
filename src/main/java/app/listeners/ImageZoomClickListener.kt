package app.listeners

import android.content.Intent
import android.view.View
import com.draroza.base.view.CommonSettingsView
import gun0912.tedimagepicker.zoom.TedImageZoomActivity
import app.screenshot.util.ScreenshotSettings
import app.imagepicker.ImagePickerAdapter
import app.transition.TransitionOptions

/**
 * kind 0 toggles the button-text setting; any other kind opens the zoom screen. target and
 * secondary must match the branch's casts.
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
                // The new state is computed once and written to both setting and view, so the two
                // cannot disagree.
                val newChecked = !target.checkBoxView.isChecked
                ScreenshotSettings.showButtonText.value = newChecked
                target.setChecked(newChecked)
                (secondary as NotificationUpdater).updateNotification()
            }
            // other kinds: ImagePickerAdapter
            else -> {
                target as ImagePickerAdapter
                secondary as ImagePickerAdapter.ImageViewHolder

                // -1 means the holder is no longer bound to an item, so the click is ignored.
                val adapterPosition = secondary.adapterPosition.takeIf { it != -1 } ?: return

                val media = target.getItem(adapterPosition)
                val activity = target.activity
                // The transition is built from the thumbnail view and keyed by the media uri
                // string.
                val options = TransitionOptions.makeOptions(
                    activity,
                    secondary.thumbnailView.transitionView,
                    media.uri.toString()
                ).toBundle()
                val intent = Intent(activity, TedImageZoomActivity::class.java)
                intent.putExtra("EXTRA_URI", media.uri)
                activity.startActivity(intent, options)
            }
        }
    }
}
