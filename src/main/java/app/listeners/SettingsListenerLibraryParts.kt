/*
 * Two click handlers look up the holder's adapter position and act on the item at it. Both ignore
 * a click whose holder reports -1, which RecyclerView gives for a holder not bound to a position.
 */
package app.listeners

import android.content.Intent
import android.net.Uri
import app.imagepicker.ImagePickerAdapter
import app.imagepicker.SelectedUriAdapter
import app.transition.TransitionOptions
import gun0912.tedimagepicker.zoom.TedImageZoomActivity

/**
 * TedImagePicker adapter clicks that were compiled into the settings listeners as their other kinds.
 * Only the picker library's adapters (app/imagepicker, stray) make them; they stay out of the build.
 */
internal object SettingsListenerLibraryParts {
    fun PhotoClickListenerOtherKinds(target: Any, secondary: Any) {
        // A when on a constant always takes its else branch.
        when (0) {
            // other kinds: SelectedUriAdapter
            else -> {
                target as SelectedUriAdapter
                secondary as SelectedUriAdapter.SelectedUriHolder
                // The Uri at the position goes to onUriSelected when one is set; with none set,
                // the click does nothing.
                secondary.adapterPosition.takeIf { it != -1 }?.let { position ->
                    val actionItem: Uri = target.itemAt(position)
                    target.onUriSelected?.invoke(actionItem)
                }
            }
        }
    }
    fun ImageZoomClickListenerOtherKinds(target: Any, secondary: Any) {
        when (0) {
            // other kinds: ImagePickerAdapter
            else -> {
                target as ImagePickerAdapter
                secondary as ImagePickerAdapter.ImageViewHolder

                val adapterPosition = secondary.adapterPosition.takeIf { it != -1 } ?: return

                val media = target.getItem(adapterPosition)
                val activity = target.activity
                // The options are built from the thumbnail's transition view and the uri string,
                // then passed along with the start intent.
                val options = TransitionOptions.makeOptions(
                    activity,
                    secondary.thumbnailView.transitionView,
                    media.uri.toString()
                ).toBundle()
                val intent = Intent(activity, TedImageZoomActivity::class.java)
                // The zoom activity gets the media uri under EXTRA_URI.
                intent.putExtra("EXTRA_URI", media.uri)
                activity.startActivity(intent, options)
            }
        }
    }
}
