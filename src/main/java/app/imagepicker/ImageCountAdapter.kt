/*
 * Adapter for an album list that shows each album with its formatted media count and marks the row
 * at selectedPosition as selected. Each row's text comes from builder.imageCountFormat filled with
 * the grouped count.
 */
package app.imagepicker

import album.model.Album
import android.view.ViewGroup
import app.adapter.BaseHeaderAdapter
import app.adapter.BindingViewHolder
import app.databinding.CountItemBinding
import com.bumptech.glide.Glide
import com.draroza.screenshot.R
import gun0912.tedimagepicker.builder.TedImagePickerBaseBuilder
import java.text.DecimalFormat

class ImageCountAdapter(val builder: TedImagePickerBaseBuilder<*>) :
    BaseHeaderAdapter(0) {

    /**
     * Rows compare this with adapterPosition only when bound, so a change appears only on rows
     * bound afterwards.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: ViewType): BindingViewHolder {
        return CountViewHolder(parent)
    }

    inner class CountViewHolder(parent: ViewGroup) :
        BindingViewHolder(parent, R.layout.count_item) {

        override fun bind(data: Any) {
            val album = data as Album
            val binding = binding as CountItemBinding

            binding.album = album
            binding.selected = adapterPosition == selectedPosition
            // For example, 12345 becomes "12,345" in an English locale before it is placed into
            // imageCountFormat.
            binding.countText = String.format(
                builder.imageCountFormat,
                DecimalFormat("#,###").format(album.mediaCount)
            )
        }

        override fun clearImage() {
            // Cancels any Glide request bound to the thumbnail so a recycled row does not show a
            // stale image.
            Glide.with(itemView).clear((binding as CountItemBinding).thumbnail)
        }
    }
}
