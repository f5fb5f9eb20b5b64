/*
 * Adapter for the strip of selected uris. Each holder binds its uri into a SelectedUriBinding, and
 * its click area gets a PhotoClickListener tied to this adapter and that holder. Clearing
 * thumbnails goes through Glide on the item view and is skipped when the view's context is a
 * destroyed activity.
 */
package app.imagepicker

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseHeaderAdapter
import app.adapter.BindingViewHolder
import app.databinding.SelectedUriBinding
import app.listeners.PhotoClickListener
import com.bumptech.glide.Glide
import com.draroza.screenshot.R

/**
 * Adapter for selected Uri.
 */
class SelectedUriAdapter(headerCount: Int) : BaseHeaderAdapter(headerCount) {

    var onUriSelected: ((Uri) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: ViewType
    ): BindingViewHolder {
        val holder: BindingViewHolder = SelectedUriHolder(parent, R.layout.selected_uri_item)
        (holder.binding as SelectedUriBinding)
            .clickArea.setOnClickListener(PhotoClickListener(1, this, holder))
        return holder
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager
    }

    /**
     * ViewHolder for selected Uri.
     */
    inner class SelectedUriHolder constructor(parent: ViewGroup?, layoutId: Int) :
        BindingViewHolder(parent, layoutId) {

        public override fun bind(data: Any) {
            val uri = data as Uri
            val binding = binding as SelectedUriBinding
            binding.setUri(uri)
        }

        override fun clearImage() {
            // If the context is not an Activity, the destroyed check is skipped and clearing goes
            // ahead.
            val activity = itemView.context as? Activity
            if (activity?.isDestroyed == true) {
                return
            }
            Glide.with(itemView).clear((binding as SelectedUriBinding).thumbnail)
        }
    }
}
