/*
 * Shows a bottom panel of sticker tabs: a built-in tab drawn from the raw resources in
 * stickerResIds, and a tab of the user's sticker files from the cache directory "stickers". A tab
 * built with null paths means the built-in set, and a non-null list means file paths.
 * StickerPageFragment and StickerAdapter both branch on that same null check to choose their
 * controls and how they load thumbnails. Thumbnails are decoded at reduced size. Each cell's tag
 * carries the path or resource id that its click listener works with.
 */
package com.draroza.editor.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.capture2.BitmapLoader
import app.capture2.ViewClickListener
import app.listeners.MainMenuClickListener
import app.listeners.MultiActionClickListener
import app.support.ScreenUtils
import app.viewer.ActionClickListener
import app.viewer.ClickDispatcher
import app.viewer.ClickHandler
import com.draroza.screenshot.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import filters.StickerNameFilter
import pager.TabPagerAdapter
import tabs.TabItem
import java.io.File
import java.io.IOException

class StickerFragment : Fragment() {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    lateinit var pagerAdapter: TabPagerAdapter
    lateinit var tabBar: LinearLayout

    /**
     * On rotation the panel height becomes 200dp in landscape and 300dp otherwise, matching
     * onCreateView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        val layoutParams = tabBar.getLayoutParams()
        layoutParams.height = ScreenUtils.dpToPx(context, if (isLandscape) 200f else 300f)
        tabBar.setLayoutParams(layoutParams)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (enter) return AnimationUtils.loadAnimation(context, R.anim.slide_up_in)
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_sticker, container, false)
        tabLayout = inflate.findViewById(R.id.tabLayout)
        viewPager = inflate.findViewById(R.id.viewPager)
        tabBar = inflate.findViewById(R.id.stickerTabBar)
        val isLandscape = requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val layoutParams = tabBar.getLayoutParams()
        layoutParams.height = ScreenUtils.dpToPx(context, if (isLandscape) 200f else 300f)
        tabBar.setLayoutParams(layoutParams)
        pagerAdapter = TabPagerAdapter(requireActivity())
        // Null paths mark this as the built-in tab backed by stickerResIds.
        pagerAdapter.items.add(StickerTab("DinosoftLabs", null))
        val stickersDir = File(requireContext().cacheDir, "stickers")
        // list returns null when the directory is missing or unreadable; that case and an empty
        // directory both give an empty list, so the tab still shows its add and delete controls.
        val list = stickersDir.list(StickerNameFilter())
        pagerAdapter.items.add(
            StickerTab(
                requireContext().getString(R.string.title_my_stickers),
                 if (list == null || list.isEmpty()) {
                    ArrayList()
                } else {
                // Names are sorted and turned into full paths; for example "b.png" and "a.png"
                // become the paths of a.png then b.png inside the stickers directory.
                ArrayList(list.asList().sorted().map { File(stickersDir, it).toString() })
            })
        )
        viewPager.setAdapter(pagerAdapter)
        TabLayoutMediator(tabLayout, viewPager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = pagerAdapter.items.get(position).getTitle()
            }
        }).attach()
        inflate.findViewById<View>(R.id.closeButton).setOnClickListener(
            ViewClickListener(this@StickerFragment, 3)
        )
        return inflate
    }

    /**
     * The paths list travels to the page fragment under "pathList"; null there selects the
     * built-in stickers.
     */
    class StickerTab (
        private val title: String,
        private val paths: ArrayList<String>?
    ) : TabItem {
        override fun createFragment(): Fragment {
            val frag = StickerPageFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("pathList", paths)
            frag.setArguments(bundle)
            return frag
        }

        override fun getKey(): String {
            return title
        }

        override fun getTitle(): CharSequence {
            return title
        }
    }

    class StickerAdapter(
        @JvmField val context: Context,
        @JvmField val paths: List<String>?
    ) :
        RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

        /**
         * Decodes file thumbnails within the size limit passed on each call.
         */
        private val thumbnailLoader: BitmapLoader = BitmapLoader(context)
        /**
         * Decoded lazily by the first failing cell and then reused for every later failure.
         */
        private var placeholder: Bitmap? = null

        override fun getItemCount(): Int {
            // File tab: one cell per path; built-in tab: one cell per resource id, 20 in all.
            return paths?.size ?: stickerResIds.size
        }

        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            var bitmap: Bitmap?
            if (paths != null) {
                val str = paths[position]
                bitmap = try {
                    // Any Throwable, out-of-memory included, counts as a failed load and leads to
                    // the placeholder below.
                    thumbnailLoader.loadBitmapLimited(str, 16384L)
                } catch (th: Throwable) {
                    null
                }
                if (bitmap == null) {
                    // Listeners are cleared so a recycled cell cannot act on a file that failed to
                    // load.
                    holder.itemView.setOnClickListener(null)
                    holder.itemView.setOnLongClickListener(null)
                    var reuse = placeholder
                    if (reuse == null) {
                        try {
                            // use closes the stream; if decoding fails, reuse stays null, the cell
                            // shows no image, and the next failing bind tries again.
                            context.getResources().openRawResource(R.raw.sticker_placeholder).use { input ->
                                reuse = BitmapFactory.decodeStream(input)
                            }
                        } catch (e2: Exception) {
                        }
                        placeholder = reuse
                    }
                    holder.thumbnail.setImageBitmap(reuse)
                    return
                }
                holder.thumbnail.setImageBitmap(bitmap)
                holder.itemView.setTag(str)
                holder.itemView.setOnClickListener(ClickHandler(this, 1))
                // Entries containing "://" are not plain file paths, so only plain files get the
                // long-press action, which receives the path.
                if (str.contains("://")) {
                    holder.itemView.setOnLongClickListener(null)
                } else {
                    holder.itemView.setOnLongClickListener(ActionLongClickListener(0, this, str))
                }
            } else {
                val i3 = stickerResIds[position]
                // Sample size 1 means full size, the fallback when measuring the resource fails.
                var i4 = 1
                try {
                    val openRawResource = context.getResources().openRawResource(i3)
                    i4 = BitmapLoader.calculateInSampleSize(openRawResource, 16384L)
                    openRawResource.close()
                } catch (e3: Exception) {
                }
                // The resource is opened again for decoding because the first stream was closed
                // after measuring.
                bitmap = try {
                    val options = BitmapFactory.Options()
                    options.inSampleSize = i4
                    val openRawResource2 = context.getResources().openRawResource(i3)
                    val decodeStream = BitmapFactory.decodeStream(openRawResource2, null, options)
                    openRawResource2.close()
                    decodeStream
                } catch (e4: IOException) {
                    holder.itemView.setTag(null)
                    holder.itemView.setOnClickListener(null)
                    holder.thumbnail.setImageResource(R.drawable.ic_warning)
                    return
                }
                holder.thumbnail.setImageBitmap(bitmap)
                // The tag holds the raw resource id rather than a path, so this click listener
                // works with ids.
                holder.itemView.setTag(i3)
                holder.itemView.setOnClickListener(ActionClickListener(this, 3))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            return StickerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_sticker, parent, false)
            )
        }

        class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        }
    }

    /**
     * One grid page of stickers; the file tab also gets add and delete-all buttons and an editing
     * hint, while the built-in tab shows only an attribution line.
     */
    class StickerPageFragment : Fragment() {

        lateinit var adapter: StickerAdapter
        lateinit var grid: RecyclerView
        lateinit var infoText: TextView
        /**
         * The adapter is given this same list, so ConfirmClickListener can clear it and refresh
         * the grid after deleting files.
         */
        var paths: ArrayList<String>? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View {
            val root = inflater.inflate(R.layout.fragment_sticker_page, container, false)
            infoText = root.findViewById(R.id.infoText)
            grid = root.findViewById(R.id.recyclerView)
            paths = requireArguments().getStringArrayList("pathList")
            // Four columns per row.
            grid.layoutManager = GridLayoutManager(context, 4)
            adapter = StickerAdapter(requireContext(), paths)
            grid.adapter = adapter
            if (paths != null) {
                root.findViewById<View>(R.id.deleteAllBtn).visibility = View.VISIBLE
                root.findViewById<View>(R.id.deleteAllBtn).setOnClickListener(
                    ClickDispatcher(this@StickerPageFragment, 2))
                infoText.setText(R.string.hint_sticker_editing)
                infoText.setOnClickListener(MainMenuClickListener(this@StickerPageFragment, 3))
                root.findViewById<View>(R.id.addBtn).visibility = View.VISIBLE
                root.findViewById<View>(R.id.addBtn).setOnClickListener(
                    MultiActionClickListener(this@StickerPageFragment, 3))
            } else {
                infoText.setText("Online communication stickers created by DinosoftLabs - Flaticon")
                infoText.setOnClickListener(MainMenuClickListener(this@StickerPageFragment, 3))
            }
            return root
        }
    }

    companion object {
        /**
         * The order of ids is the order of cells in the built-in grid, and each cell's tag is
         * taken from here.
         */
        @JvmField
        val stickerResIds: IntArray = intArrayOf(
            R.raw.sticker_001, R.raw.sticker_002, R.raw.sticker_005, R.raw.sticker_006,
            R.raw.sticker_007, R.raw.sticker_008, R.raw.sticker_009, R.raw.sticker_010,
            R.raw.sticker_011, R.raw.sticker_012, R.raw.sticker_013, R.raw.sticker_014,
            R.raw.sticker_015, R.raw.sticker_016, R.raw.sticker_017, R.raw.sticker_018,
            R.raw.sticker_019, R.raw.sticker_020, R.raw.sticker_021, R.raw.sticker_022
        )
    }
}
