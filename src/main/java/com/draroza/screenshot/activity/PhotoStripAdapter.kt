/*
 * Shows a list of image paths as a RecyclerView of crop views, wrapping each path in an indexed
 * PhotoItem. Binding shows a bitmap the item already holds, loads the first two positions
 * synchronously, and hands the others to an executor through DelayedStepRunnable. Each shown item
 * goes into an LRU cache sized in kilobytes, whose eviction can drop bitmaps. A failed load gets
 * one shared error bitmap, which recycleBitmaps skips along with every other shared bitmap. After
 * recycleBitmaps, the adapter holds no items.
 */
package com.draroza.screenshot.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draroza.screenshot.R
import app.capture2.BitmapLoader
import app.task.ActionRunner
import concurrent.task.CommonExecutors

class PhotoStripAdapter(val context: Context, items: ArrayList<String>, @JvmField val onChanged: ActionRunner, @JvmField val itemViewFactory: FindHolderAtPosition) :
    RecyclerView.Adapter<PhotoStripAdapter.PhotoItemHolder>() {
    val bitmapCache: BitmapCache
    @JvmField val items: ArrayList<PhotoItem>
    private val errorBitmap: Bitmap
    val loader: BitmapLoader

    init {
        // The budget is the max heap in KB, matching sizeOf's byteCount / 1024: a 256 MB heap
        // allows 262144 units.
        val maxMem = (Runtime.getRuntime().maxMemory() / 1024L).toInt()
        this.bitmapCache = BitmapCache(maxMem)
        this.items = ArrayList(
            items.mapIndexed { index, uriPath ->
                PhotoItem(index, uriPath)
            }
        )
        this.loader = BitmapLoader(context)
        // Decoded once and shared by every failing item.
        this.errorBitmap = context.resources.openRawResource(R.raw.bitmap_loader_error).use {
            BitmapFactory.decodeStream(it)
        }
    }

    fun showBitmap(index: Int, holder: PhotoItemHolder, item: PhotoItem) {
        val bitmap = item.bitmap ?: return

        // Putting on each show may evict other items, whose bitmaps BitmapCache then nulls.
        bitmapCache.put(index, item)

        // Identity check, since every failing item holds this same instance.
        val isError = bitmap === errorBitmap

        holder.cropView.apply {
            this.bitmap = bitmap
            imageView.setImageBitmap(bitmap)
            isBusy = isError
            guideButton.setOnClickListener(NextStepClickListener(holder, this@PhotoStripAdapter, index))
            // Hidden for the error bitmap or a bitmap no taller than twice the button: a 100px
            // button hides it for bitmaps up to 200px.
            guideButton.visibility = if (isError || bitmap.height <= guideButton.height * 2) {
                View.GONE
            } else {
                View.VISIBLE
            }
            cancelButton.setOnClickListener(NextPageClickListener(holder, this@PhotoStripAdapter, index))
            cutButton.setOnClickListener(PreviewPageClickListener(holder, this@PhotoStripAdapter, index))
        }
    }

    fun loadBitmap(item: PhotoItem): Bitmap {
        return try {
            // On success the item owns the bitmap (isShared false), so replacing it later recycles
            // it.
            loader.loadBitmapLimited(item.uriPath, loader.memoryLimit).also {
                item.setBitmap(it, false)
            }
        } catch (t: Throwable) {
            item.setBitmap(errorBitmap, true)
            errorBitmap
        }
    }

    /**
     * Shared bitmaps are skipped so the error bitmap stays usable.
     */
    fun recycleBitmaps() {
        items.forEach { item ->
            if (!item.isShared) {
                item.bitmap?.recycle()
                item.bitmap = null
                item.isLoaded = false
            }
        }
        items.clear()
        bitmapCache.evictAll()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PhotoItemHolder, position: Int) {
        val currentItem = items[position]
        val bitmap = currentItem.bitmap

        holder.itemView.apply {
            tag = currentItem
        }

        when {
            bitmap != null -> showBitmap(position, holder, currentItem)
            // The first two positions load on the calling thread so they show at once; BitmapCache
            // also keeps their bitmaps on eviction.
            position == 0 || position == 1 -> {
                loadBitmap(currentItem)
                showBitmap(position, holder, currentItem)
            }
            else -> {
                CommonExecutors.executeWithStackTrace(DelayedStepRunnable(position, currentItem, holder, this@PhotoStripAdapter))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoItemHolder {
        val holder = PhotoItemHolder(CropOverlayView2(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        })
        return holder
    }

    /**
     * Only the view is cleared and marked busy; the item keeps its bitmap.
     */
    override fun onViewRecycled(holder: PhotoItemHolder) {
        holder.cropView.apply {
            tag = null
            bitmap = null
            imageView.setImageBitmap(null)
            isBusy = true
        }
    }

    inner class PhotoItemHolder(val cropView: CropOverlayView2) : RecyclerView.ViewHolder(cropView)
}
