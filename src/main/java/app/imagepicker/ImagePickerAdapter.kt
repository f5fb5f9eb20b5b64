/*
 * Grid adapter for media items with an optional camera header. The header count is 1 when
 * builder.i is true. Selection lives in selectedUris: each row reads its checked state and number
 * from that list whenever it binds, and the checkbox click goes to ImageZoomClickListener with
 * this adapter and the holder. indexOfUri maps a uri back to an adapter position that includes the
 * header offset.
 */
package app.imagepicker

import album.model.Media
import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import app.adapter.BindingViewHolder
import app.adapter.ItemListAdapter
import app.databinding.CameraItemBinding
import app.databinding.ImageItemBinding
import app.listeners.ImageZoomClickListener
import com.bumptech.glide.Glide
import com.draroza.screenshot.R
import gun0912.tedimagepicker.builder.TedImagePickerBaseBuilder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ImagePickerAdapter(
    val activity: Activity,
    val builder: TedImagePickerBaseBuilder<*>
) : ItemListAdapter<Media>(if (builder.i) 1 else 0) {

    val executor: ExecutorService = Executors.newFixedThreadPool(4)
    var onCameraClick: (() -> Unit)? = null
    /**
     * Order matters, because a uri's index plus one is the number shown on its thumbnail.
     */
    val selectedUris: ArrayList<Uri> = ArrayList()

    override fun onCreateHeaderViewHolder(parent: ViewGroup): CameraViewHolder {
        val cameraViewHolder = CameraViewHolder(parent, R.layout.camera_item)
        val cameraItemBinding = cameraViewHolder.binding as CameraItemBinding
        cameraItemBinding.thumbnail.setImageResource(builder.g)
        cameraViewHolder.itemView.setBackgroundResource(builder.f)
        return cameraViewHolder
    }

    override fun onCreateItemViewHolder(parent: ViewGroup): ImageViewHolder {
        return ImageViewHolder(parent)
    }

    inner class CameraViewHolder(parent: ViewGroup?, layoutId: Int) :
        ItemViewHolder<CameraItemBinding>(parent, layoutId)

    inner class ImageViewHolder(parent: ViewGroup) :
        BindingViewHolder(parent, R.layout.image_item) {

        init {
            val imageBinding = binding as ImageItemBinding
            imageBinding.multiSelect = builder.c

            imageBinding.checkBox.setOnClickListener(
                ImageZoomClickListener(1, this@ImagePickerAdapter, this)
            )
            // Starts hidden and is recomputed on every bind.
            imageBinding.checkVisible = false
        }

        public override fun bind(data: Any) {
            val media = data as Media
            val imageItemBinding = binding as ImageItemBinding

            imageItemBinding.setMedia(media)

            val isSelected = selectedUris.contains(media.uri)
            imageItemBinding.isSelected = isSelected

            if (imageItemBinding.numbered) {
                val indexOf = selectedUris.indexOf(media.uri)
                // An unselected item gets 0 here, since indexOf returns -1.
                imageItemBinding.selectedNumber = indexOf + 1
            }

            // The checkbox shows only when builder.J is set and the media is a Media.Image2.
            imageItemBinding.checkVisible =
                builder.J && imageItemBinding.media is Media.Image2

            imageItemBinding.durationVisible =
                builder.R && imageItemBinding.media is Media.Video

            // Non-video rows keep any old duration text, but durationVisible is false for them.
            if (media is Media.Video) {
                imageItemBinding.setDuration(media.formattedDuration)
            }
        }

        override fun clearImage() {
            // Glide.with throws for a destroyed activity, so clearing is skipped in that case.
            if (activity.isDestroyed) {
                return
            }
            Glide.with(activity).clear((binding as ImageItemBinding).thumbnail)
        }
    }

    /**
     * A missing uri gives -1 plus headerCount, for example 0 with a camera header, which is the
     * header's position.
     */
    fun indexOfUri(uri: Uri): Int {
        return items.indexOfFirst {
            it.uri == uri
        } + headerCount
    }
}
