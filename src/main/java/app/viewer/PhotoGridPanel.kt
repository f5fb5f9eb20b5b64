/*
 * Shows a horizontal strip of image and video thumbnails and lets the user pick one, toggle a
 * numbered multi-selection, or ask to delete an item. A reload cancels the running ThumbnailLoader
 * and starts a new one, which builds PhotoItems in the background from a metadata search, a
 * document tree, MediaStore or plain files, then replaces the adapter contents and reports to the
 * PanelListener. Selection state lives on each PhotoItem as a flag plus a nanoTime stamp;
 * refreshOrder turns the stamps into the 1-based numbers drawn by PhotoViewHolder, and
 * getSelectedPaths returns paths in that same order. Holders read thumbnails from the shared
 * ThumbnailCache and queue a background load on a miss.
 */
package app.viewer

import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.capture2.MediaStoreItem
import app.capture2.MediaStoreUtils
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotDatabase
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.support.FileUtils
import app.support.ScreenUtils
import app.support.ToastUtils
import com.draroza.screenshot.R
import concurrent.task.CommonAsyncTask
import androidx.documentfile.provider.DocumentFile
import log.Logger as ErrorLogger
import recycler.BaseHolder
import recycler.HolderFactory
import recycler.ListItem
import recycler.PickerAdapter
import java.io.File
import java.io.FilenameFilter
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class PhotoGridPanel(val root: View) {

    @JvmField
    val context: Context = root.context
    @JvmField
    var title: String? = null
    /**
     * Path of the item currently shown elsewhere; bind draws the selected marker on the item whose
     * path equals it, and when it is empty a finished load selects the first item.
     */
    @JvmField
    var filter: String? = null
    @JvmField
    var selectionMode = false
    @JvmField
    var largeThumbs = false
    /**
     * Set only by onPhotoClick, and only when a listener is attached.
     */
    var selectedItem: PhotoItem? = null
    /**
     * Relative path for the MediaStore query; reload clears it so that branch derives the path
     * from title instead.
     */
    var folderPath: String? = null
    /**
     * The loader in flight; reload and loadQuery cancel it before replacing it, and onPostExecute
     * drops a cancelled loader's result.
     */
    var loadTask: ThumbnailLoader? = null
    @JvmField
    var listener: PanelListener? = null
    @JvmField
    val imageCache = ThumbnailCache()
    val bigWidth: Int
    val bigHeight: Int
    val smallWidth: Int
    val smallHeight: Int
    @JvmField
    val spacing: Int = context.resources.getDimension(R.dimen.spacing_small).toInt()

    @JvmField
    val recyclerView: RecyclerView
    val progressBar: ProgressBar
    @JvmField
    val adapter: PickerAdapter

    init {
        val screenSize = Point()
        ScreenUtils.getRealScreenSize(context, screenSize)
        // Taking min and max makes the sizes the same in portrait and landscape.
        val screenWidth = minOf(screenSize.x, screenSize.y)
        val screenHeight = maxOf(screenSize.x, screenSize.y)

        // Large thumbnails are a third of the short side, with height scaled by the screen aspect;
        // e.g. on 1080x2340 with spacing 8, bigWidth = 360 and bigHeight = 2340/1080 × (360 − 32)
        // ≈ 710.
        bigWidth = screenWidth / 3
        bigHeight = (screenHeight.toDouble() / screenWidth * (bigWidth - spacing * 4)).toInt()

        // Small thumbnails take a fixed height and a width scaled by the inverse aspect; e.g. a
        // height of 400 on 1080x2340 gives width 1080/2340 × 400 ≈ 184.
        smallHeight = context.resources.getDimension(R.dimen.core_default_dialog_max_width).toInt()
        smallWidth = (screenWidth.toDouble() / screenHeight * smallHeight).toInt()

        recyclerView = root.findViewById(R.id.panel_recycler)
        progressBar = root.findViewById(R.id.panel_progress)

        // Every view type produces a PhotoViewHolder, so the adapter holds only PhotoItems, which
        // the casts elsewhere rely on.
        adapter = PickerAdapter(object : HolderFactory {
            override fun create(viewType: Int, view: View): BaseHolder<*> {
                return PhotoViewHolder(view)
            }
        })

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    fun setVisible(visible: Boolean) {
        root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Entering the mode renumbers selected items, and refreshOrder also redraws. Leaving only
     * redraws so the badges hide; selected flags are kept on the items.
     */
    fun toggleSelectionMode() {
        selectionMode = !selectionMode
        if (selectionMode) {
            refreshOrder()
        } else {
            adapter.notifyDataSetChanged()
        }
        val listener = this.listener
        if (listener != null) {
            listener.onSelectionModeChanged(selectionMode)
        }
    }

    /**
     * Does nothing when the filter is unchanged, so a repeat call neither redraws nor scrolls; a
     * negative position skips the scroll.
     */
    fun setFilter(position: Int, filter: String?) {
        if (!TextUtils.equals(this.filter, filter)) {
            this.filter = filter
            adapter.notifyDataSetChanged()
            if (position >= 0) {
                recyclerView.scrollToPosition(position)
            }
        }
    }

    /**
     * cancel(false) does not interrupt the old loader; its onPostExecute sees the flag and
     * discards the result. If both sources are null, the method returns after cancelling, so the
     * current list stays.
     */
    fun reload(dir: File?, documentFolder: DocumentFile?, recursive: Boolean) {
        loadTask?.cancel(false)
        if (dir != null) {
            title = dir.name
        } else if (documentFolder != null) {
            title = documentFolder.name
        } else {
            return
        }
        folderPath = null
        loadTask = ThumbnailLoader(dir, documentFolder, recursive, null)
        // A single null argument is passed only to satisfy the vararg signature; doInBackground
        // ignores its params.
        loadTask!!.execute(*arrayOfNulls<Void>(1))
    }

    fun loadQuery(name: String?, relativePath: String?, recursive: Boolean) {
        loadTask?.cancel(false)
        // A title is kept only without a relative path. The MediaStore branch then matches
        // relative_path exactly when the title is non-blank, and as a prefix otherwise.
        title = if (TextUtils.isEmpty(relativePath)) name else null
        folderPath = relativePath
        loadTask = ThumbnailLoader(null, null, recursive, null)
        loadTask!!.execute(*arrayOfNulls<Void>(1))
    }

    /**
     * With true, every item is selected, stamped from the last index to the first, so the last
     * item gets number 1. With false, it toggles: if all items were selected, all are cleared;
     * otherwise all are selected and restamped in list order.
     */
    fun selectAll(selected: Boolean) {
        val items = ArrayList(adapter.items)
        val allSelected = items.all { (it as PhotoItem).selected }
        if (selected) {
            for (i in items.indices.reversed()) {
                val item = items[i] as PhotoItem
                item.selected = true
                item.selectedAt = System.nanoTime()
            }
        } else {
            for (item in items) {
                val photoItem = item as PhotoItem
                photoItem.selected = !allSelected
                photoItem.selectedAt = if (photoItem.selected) System.nanoTime() else 0
            }
        }
        refreshOrder()
    }

    /**
     * The insert is done under the adapter's lock, and a redraw happens only when the adapter is
     * set to notify on change.
     */
    fun addItem(index: Int, path: String, isVideo: Boolean) {
        val item = PhotoItem(path, isVideo)
        synchronized(adapter.lock) {
            adapter.items.add(index, item)
        }
        if (adapter.notifyOnChange) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Numbers selected items from 1 by ascending selectedAt; e.g. stamps A=300, B=100, C=200 give
     * B=1, C=2, A=3. Unselected items keep their old order, but bind shows a number only for
     * selected items.
     */
    fun refreshOrder() {
        val items = adapter.items
        val selected = ArrayList<PhotoItem>()
        for (item in items) {
            val photoItem = item as PhotoItem
            if (photoItem.selected) {
                selected.add(photoItem)
            }
        }
        selected.sortWith { lhs, rhs -> lhs.selectedAt.compareTo(rhs.selectedAt) }
        val order = AtomicInteger(0)
        for (item in selected) {
            item.order = order.incrementAndGet()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns selected paths in the same stamp order as refreshOrder's numbers, optionally
     * skipping videos.
     */
    fun getSelectedPaths(excludeVideos: Boolean): ArrayList<String> {
        val items = adapter.items
        val selected = ArrayList<PhotoItem>()
        for (item in items) {
            val photoItem = item as PhotoItem
            if (photoItem.selected && (!excludeVideos || !photoItem.video)) {
                selected.add(photoItem)
            }
        }
        selected.sortWith { lhs, rhs -> lhs.selectedAt.compareTo(rhs.selectedAt) }
        val paths = ArrayList<String>()
        for (item in selected) {
            paths.add(item.path)
        }
        return paths
    }

    /**
     * The tag is the PhotoItem that bind stores on the click area.
     */
    val onPhotoClick: View.OnClickListener = View.OnClickListener { v ->
        val tag = v.tag
        if (tag is PhotoItem) {
            if (listener != null) {
                selectedItem = tag
                listener!!.onPhotoSelected(tag.path)
            }
        }
    }

    val onDeleteClick: View.OnClickListener = DeleteClickListener()

    /**
     * A named class so that the delete dialog's listener can reach the panel through it.
     */
    inner class DeleteClickListener : View.OnClickListener {
        @JvmField
        val panel = this@PhotoGridPanel

        // The check box serves two roles: in selection mode it toggles the item and renumbers,
        // otherwise it opens the delete confirmation.
        override fun onClick(v: View) {
            val tag = v.tag
            if (tag is PhotoItem) {
                if (selectionMode) {
                    tag.selected = !tag.selected
                    tag.selectedAt = if (tag.selected) System.nanoTime() else 0
                    refreshOrder()
                } else {
                    // The cached bitmap may be null, in which case the dialog shows an empty image
                    // view.
                    val bitmap = imageCache.cache[tag.path] as Bitmap?
                    showDeleteConfirmation(this, tag, bitmap)
                    ScreenshotUtils.logAnalyticsEvent(context, "viewer_item_delete")
                }
            }
        }
    }

    val onPhotoLongClick: View.OnLongClickListener = View.OnLongClickListener {
        val tooltipShown = ScreenshotSettings.photoviewerMultipleTooltipShown
        if (!tooltipShown.getValue()) {
            tooltipShown.setValue(true)
        }
        toggleSelectionMode()
        ScreenshotUtils.logAnalyticsEvent(context, "viewer_multiple_long_click")
        true
    }

    /**
     * owner is cast to DeleteClickListener, so passing any other listener throws
     * ClassCastException.
     */
    private fun showDeleteConfirmation(owner: View.OnClickListener, item: PhotoItem, bitmap: Bitmap?) {
        val imageView = ImageView(context)
        imageView.setImageBitmap(bitmap)
        val confirmListener = PhotoDeleteClickListener(owner as DeleteClickListener, item)
        val dialog = AlertDialog.Builder(context)
            .setMessage(R.string.gallery_select_delete_confirmation)
            .setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
            .setPositiveButton(R.string.delete, confirmListener)
            .setCancelable(true)
            .setView(imageView)
            .show()
        // The dialog's buttons exist only once show() has created it, so the colouring comes after
        // show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED)
    }

    inner class PhotoViewHolder(itemView: View) : BaseHolder<ListItem>(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.item_thumbnail)
        val checkBox: View = itemView.findViewById(R.id.item_check_box)
        val selectIndicator: View = itemView.findViewById(R.id.item_select_indicator)
        val clickArea: View = itemView.findViewById(R.id.item_click_area)
        val selectedMarker: View = itemView.findViewById(R.id.item_selected_marker)
        val placeholder: View = itemView.findViewById(R.id.item_placeholder)
        val videoBadge: View = itemView.findViewById(R.id.item_video_badge)
        val countText: TextView = itemView.findViewById(R.id.item_count_text)

        init {
            clickArea.setOnClickListener(onPhotoClick)
            checkBox.setOnClickListener(onDeleteClick)
            clickArea.setOnLongClickListener(onPhotoLongClick)
        }

        /**
         * Tags are set on every bind because holders are recycled, and the click listeners read
         * the item back from these tags.
         */
        override fun bind(item: ListItem) {
            val photoItem = item as PhotoItem
            clickArea.tag = photoItem
            val itemPath = photoItem.path
            thumbnail.tag = itemPath
            checkBox.tag = photoItem
            thumbnail.setTag(R.id.tag_image_path, itemPath)
            val bitmap = imageCache.cache[itemPath] as Bitmap?
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap)
            } else {
                // Not cached yet: clear the view and load the thumbnail in the background
                thumbnail.setImageBitmap(null)
                ThumbnailCache.EXECUTOR_QUEUE.execute(imageCache.ThumbnailTask(thumbnail, itemPath))
            }

            if (TextUtils.equals(itemPath, filter)) {
                selectedMarker.visibility = View.VISIBLE
            } else {
                selectedMarker.visibility = View.GONE
            }

            selectIndicator.isSelected = photoItem.selected
            // In selection mode the placeholder gives way to the select indicator, and the order
            // number appears only on selected items.
            if (selectionMode) {
                placeholder.visibility = View.GONE
                selectIndicator.visibility = View.VISIBLE
                countText.visibility = if (photoItem.selected) View.VISIBLE else View.GONE
                if (photoItem.selected) {
                    countText.text = photoItem.order.toString()
                }
            } else {
                placeholder.visibility = View.VISIBLE
                selectIndicator.visibility = View.GONE
                countText.visibility = View.GONE
            }

            // The layout params are changed in place, so the new size applies on the next layout
            // pass.
            if (largeThumbs) {
                thumbnail.layoutParams.width = bigWidth
                thumbnail.layoutParams.height = bigHeight
            } else {
                thumbnail.layoutParams.width = smallWidth
                thumbnail.layoutParams.height = smallHeight
            }
            videoBadge.visibility = if (!photoItem.video) View.GONE else View.VISIBLE
        }
    }

    /**
     * Collects the PhotoItems for one load off the main thread and hands them to the adapter on
     * completion.
     */
    inner class ThumbnailLoader : CommonAsyncTask<Void, Void?, List<PhotoItem>?> {
        val directory: File?
        val documentFolder: DocumentFile?
        val recursive: Boolean
        val searchTerms: Pair<String?, String?>?
        val fileFilter: FilenameFilter

        constructor(dir: File?, documentFolder: DocumentFile?, recursive: Boolean, searchTerms: Pair<String?, String?>?) {
            directory = dir
            this.documentFolder = documentFolder
            this.recursive = recursive
            this.searchTerms = searchTerms
            fileFilter = object : FilenameFilter {
                override fun accept(dir: File?, name: String): Boolean {
                    return isMediaFile(name)
                }
            }
        }

        /**
         * Sources are tried in a fixed priority: search terms, then the document folder, then
         * MediaStore when AppFlags.useMediaStore is set, and finally the File directory.
         */
        override fun doInBackground(vararg params: Void?): List<PhotoItem>? {
            var list: List<PhotoItem>?
            val terms = searchTerms
            if (terms != null) {
                // Query MediaMetaTable
                val dbHelper = ScreenshotDatabase.Holder.instance
                val first = terms.first
                val second = terms.second
                val isVideoColumn = ScreenshotDatabase.isVideoColumn
                val selection: String
                val selectionArgs: Array<String>?
                // "#__URL__" selects the entries that carry web browser info
                if ("#__URL__" == second) {
                    selection = "web_browser_info IS NOT NULL AND web_browser_info != \"\""
                    selectionArgs = null
                } else if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
                    selection = "memo LIKE ? OR hashtags LIKE ?"
                    selectionArgs = arrayOf("%" + first + "%", "%" + second + " %")
                } else if (!TextUtils.isEmpty(second)) {
                    selection = "hashtags LIKE ?"
                    selectionArgs = arrayOf("%" + second + " %")
                } else {
                    selection = "memo LIKE ?"
                    selectionArgs = arrayOf("%" + first + "%")
                }

                var c: Cursor? = null
                var metaLists: List<Pair<String, Boolean>>? = null
                // Rows come newest first by created_at, and the path is read from column 0, the id
                // column. An SQLException shows a toast and leaves metaLists null, which yields an
                // empty list.
                try {
                    c = dbHelper.getReadableDatabase().query(
                        ScreenshotDatabase.mediaMetaTable.name,
                        arrayOf(ScreenshotDatabase.idColumn.name, isVideoColumn.name),
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "created_at DESC",
                        null
                    )
                    if (c != null) {
                        val rows = ArrayList<Pair<String, Boolean>>()
                        if (c.moveToFirst()) {
                            do {
                                val path = c.getString(0)
                                // A missing or null video column counts as not a video.
                                val isVideoIndex = c.getColumnIndex(isVideoColumn.name)
                                val isVideo = isVideoIndex != -1 && !c.isNull(isVideoIndex) && c.getInt(isVideoIndex) != 0
                                rows.add(Pair(path, isVideo))
                            } while (c.moveToNext())
                        }
                        metaLists = rows
                    }
                } catch (e: SQLException) {
                    ToastUtils.showText(Toast.LENGTH_SHORT, e.toString(), false)
                } finally {
                    c?.close()
                }

                val items = ArrayList<PhotoItem>(metaLists?.size ?: 0)
                metaLists?.forEach { meta ->
                    var mediaPath = meta.first
                    val isVideo = meta.second
                    if (!mediaPath.contains("://")) {
                        mediaPath = Uri.parse(mediaPath).path.orEmpty()
                    } else if (mediaPath.startsWith("file://")) {
                        mediaPath = Uri.parse(mediaPath).path.orEmpty()
                    }
                    items.add(PhotoItem(mediaPath, isVideo))
                }
                list = items
            } else if (documentFolder != null) {
                val files = ArrayList<DocumentFile>()
                // A recursive load scans only the configured subfolders by name, not the folder's
                // own files. A non-recursive load scans the direct children.
                if (recursive) {
                    for (folder in ScreenshotSettings.getDirectoryList()) {
                        val folderFile = documentFolder.findFile(folder)
                        if (folderFile != null && folderFile.isDirectory) {
                            val folderFiles = folderFile.listFiles()
                            for (file in folderFiles) {
                                if (isMediaFile(file.name!!)) {
                                    files.add(file)
                                }
                            }
                        }
                    }
                } else {
                    val folderFiles = documentFolder.listFiles()
                    for (file in folderFiles) {
                        if (isMediaFile(file.name!!)) {
                            files.add(file)
                        }
                    }
                }
                // The one-argument PhotoItem constructor marks an item as video from a ".mp4"
                // ending on the URI string.
                java.util.Collections.sort(files, ItemDateComparator())
                val items = ArrayList<PhotoItem>(files.size)
                for (file in files) {
                    items.add(PhotoItem(file.uri.toString()))
                }
                list = items
            } else if (AppFlags.useMediaStore) {
                val panelTitle = title
                var relativePath = folderPath
                val projection = arrayOf("_id", "date_added", "media_type", "_display_name", "relative_path")
                // A blank or missing folderPath falls back to a relative path derived from the
                // panel title.
                if (relativePath == null || relativePath.isBlank()) {
                    relativePath = MediaStoreUtils.toRelativePath(panelTitle)
                }
                val exactMatch = panelTitle != null && !panelTitle.isBlank()
                // MediaStore media_type 1 is image and 3 is video, so only those two kinds are
                // returned.
                val selection = if (exactMatch) "relative_path = ? AND (media_type=1 OR media_type=3)"
                else "relative_path LIKE ? AND (media_type=1 OR media_type=3)"
                val selectionArgs = if (exactMatch) arrayOf(relativePath) else arrayOf(relativePath + "%")
                val contentUri = MediaStore.Files.getContentUri("external")
                val mediaItems = ArrayList<MediaStoreItem>()
                val cursor = context.contentResolver.query(contentUri, projection, selection, selectionArgs, "date_added DESC")
                if (cursor != null) {
                    // use closes the cursor even if a column lookup throws.
                    cursor.use {
                        val idIndex = it.getColumnIndexOrThrow("_id")
                        val dateAddedIndex = it.getColumnIndexOrThrow("date_added")
                        val mediaTypeIndex = it.getColumnIndexOrThrow("media_type")
                        val displayNameIndex = it.getColumnIndexOrThrow("_display_name")
                        val relativePathIndex = it.getColumnIndexOrThrow("relative_path")
                        while (it.moveToNext()) {
                            it.getString(relativePathIndex)
                            val id = it.getLong(idIndex)
                            val dateAdded = it.getLong(dateAddedIndex)
                            val displayName = it.getString(displayNameIndex)
                            val isVideo = it.getInt(mediaTypeIndex) == 3
                            // Content URIs are built on the video or images collection to match
                            // the row's type.
                            val uri = if (isVideo)
                                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toString())
                            else
                                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())
                            mediaItems.add(MediaStoreItem(isVideo, id, displayName, dateAdded, uri))
                        }
                    }
                }
                val photoItems = ArrayList<PhotoItem>(mediaItems.size)
                for (item in mediaItems) {
                    photoItems.add(PhotoItem(item.contentUri.toString(), item.isVideo))
                }
                list = photoItems
            } else {
                // A recursive load takes the top-level files plus the configured subfolders. On
                // scoped storage, both modes also add files from the legacy screenshot location
                // through collectFiles.
                val files = ArrayList<File>()
                if (recursive) {
                    val topFiles = directory!!.listFiles(fileFilter)
                    if (topFiles != null) {
                        files.addAll(listOf(*topFiles))
                    }
                    for (folder in ScreenshotSettings.getDirectoryList()) {
                        val subFiles = File(directory, folder).listFiles(fileFilter)
                        if (subFiles != null) {
                            files.addAll(listOf(*subFiles))
                        }
                    }
                    if (FileUtils.isScopedStorage()) {
                        collectFiles(directory, true, files)
                    }
                } else {
                    val topFiles = directory!!.listFiles(fileFilter)
                    if (topFiles != null) {
                        files.addAll(listOf(*topFiles))
                    }
                    if (FileUtils.isScopedStorage()) {
                        collectFiles(directory, false, files)
                    }
                }
                java.util.Collections.sort(files, FileDateComparator())
                val items = ArrayList<PhotoItem>(files.size)
                for (file in files) {
                    items.add(PhotoItem(file.absolutePath))
                }
                list = items
            }
            return list
        }

        override fun onPreExecute() {
            progressBar.visibility = View.VISIBLE
        }

        /**
         * The result of a replaced loader is discarded so it cannot overwrite the newer list.
         */
        override fun onPostExecute(result: List<PhotoItem>?) {
            progressBar.visibility = View.GONE
            if (cancelled.get()) return

            val pickerAdapter = adapter
            // A non-empty result replaces the adapter contents. The listener is told, and with no
            // filter the first item is selected.
            if (result != null && !result.isEmpty()) {
                pickerAdapter.clear()
                pickerAdapter.addAll(result)
                if (listener != null) {
                    listener!!.onItemsLoaded(result)
                    if (TextUtils.isEmpty(filter) && !result.isEmpty()) {
                        listener!!.onPhotoSelected((result.get(0) as PhotoItem).path)
                    }
                }
            } else {
                // An empty or null result clears the strip, reports an empty list and shows a
                // toast.
                pickerAdapter.clear()
                if (listener != null) {
                    listener!!.onItemsLoaded(ArrayList())
                }
                ToastUtils.showTextRes(R.string.gallery_select_gallery_app_required, false)
            }
        }

        /**
         * Hidden names starting with "." are rejected, and extensions are compared
         * case-insensitively; e.g. "IMG.JPG" passes. HEIF and HEIC count only on API 28 and later,
         * and MP4 is the only video type.
         */
        fun isMediaFile(name: String): Boolean {
            if (name.startsWith(".")) return false
            val lower = name.lowercase()
            if (lower.endsWith(".webp") ||
                lower.endsWith(".jpg") ||
                lower.endsWith(".png") ||
                lower.endsWith(".gif") ||
                lower.endsWith(".jpeg") ||
                lower.endsWith(".avif")) {
                return true
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (lower.endsWith(".heif") || lower.endsWith(".heic")) {
                    return true
                }
            }
            if (lower.endsWith(".mp4")) {
                return true
            }
            return false
        }

        /**
         * At the root the parent of the legacy shot path is scanned through the configured
         * subfolders; otherwise the shot path itself is listed. If that location already lies
         * under dir, by path prefix, it is skipped because the main scan covered it. Exceptions
         * are logged, and files already added stay in results.
         */
        fun collectFiles(dir: File, isRoot: Boolean, results: ArrayList<File>) {
            try {
                var external = ScreenshotSettings.getShotPathOnLegacy2("", false)
                if (isRoot) {
                    external = external.parentFile
                }
                if (external.path.startsWith(dir.path)) return
                if (isRoot) {
                    for (folder in ScreenshotSettings.getDirectoryList()) {
                        val subFiles = File(external, folder).listFiles(fileFilter)
                        if (subFiles != null) {
                            results.addAll(listOf(*subFiles))
                        }
                    }
                } else {
                    val subFiles = external.listFiles(fileFilter)
                    if (subFiles != null) {
                        results.addAll(listOf(*subFiles))
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logError(e, "PhotoViewer")
            }
        }
    }

    /**
     * The adapter key is the path, while selection state is kept as mutable fields on the item
     * itself.
     */
    class PhotoItem : ListItem {
        @JvmField
        val path: String
        @JvmField
        val video: Boolean
        @JvmField
        var selected = false
        var order = 0
        /**
         * The nanoTime at which the item was selected, or 0 when it is not; it drives both the
         * numbering and the order of getSelectedPaths.
         */
        var selectedAt: Long = 0

        constructor(path: String, video: Boolean) {
            this.path = path
            this.video = video
        }

        constructor(path: String) {
            this.path = path
            this.video = path.lowercase().endsWith(".mp4")
        }

        override fun getLayoutId(): Int {
            return R.layout.picker_photo_item
        }

        override fun getKey(): Any = path

    }
}
