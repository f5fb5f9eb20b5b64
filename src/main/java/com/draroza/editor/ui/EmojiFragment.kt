/*
 * Shows a bottom panel of emoji tabs: a tab of recent emojis first, then one tab per category read
 * from a string array resource. The categories are parsed once and kept in the companion object,
 * so later panels reuse them. Recent emojis are loaded from ScreenshotSettings as a JSON array
 * when the view is created, and written back in onDestroy only when recentsChanged is true, capped
 * at 24. Each tab becomes an EmojiPageFragment that shows its list in a six-column grid. The page
 * finds this panel by the fragment tag "emoji" on a DrawingActivity and sets it as its adapter's
 * owner.
 */
package com.draroza.editor.ui

import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.listeners.MainMenuClickListener
import app.support.ScreenUtils
import app.viewer.ClickDispatcher
import app.screenshot.util.ScreenshotSettings
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.DrawingActivity
import pager.TabPagerAdapter
import tabs.TabItem
import org.json.JSONArray
import org.json.JSONException

class EmojiFragment : Fragment() {

    /**
     * Whoever changes recentEmojis must set this, or onDestroy will not save the list.
     */
    var recentsChanged = false
    val recentEmojis = ArrayList<String>()
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    lateinit var pagerAdapter: TabPagerAdapter
    lateinit var tabBar: LinearLayout

    /**
     * Recomputes the panel height on rotation: 200dp in landscape, 300dp otherwise, the same rule
     * onCreateView uses.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        val layoutParams = tabBar.getLayoutParams()
        layoutParams.height = ScreenUtils.dpToPx(context, if (isLandscape) 200f else 300f)
        tabBar.setLayoutParams(layoutParams)
    }

    /**
     * Only entering slides up; returning null on exit leaves the default transition.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (enter) return AnimationUtils.loadAnimation(context, R.anim.slide_up_in)
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_tabbed, container, false)
        tabLayout = inflate.findViewById(R.id.tabLayout)
        viewPager = inflate.findViewById(R.id.viewPager)
        tabBar = inflate.findViewById(R.id.tabBar)
        val isLandscape = requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val layoutParams = tabBar.getLayoutParams()
        layoutParams.height = ScreenUtils.dpToPx(context, if (isLandscape) 200f else 300f)
        tabBar.setLayoutParams(layoutParams)
        pagerAdapter = TabPagerAdapter(requireActivity())
        // The array mixes titles and code points: an entry starting with "U+" is a hex code point
        // added to the current category, and any other entry starts a new category with that
        // title. For example "Letters", "U+41" gives the category "Letters" holding "A". Code
        // points before the first title are dropped because list is still null, and unparsable hex
        // adds an empty string.
        if (emojiCategories == null) {
            val cats = ArrayList<Pair<String, ArrayList<String>?>>()
            var list: ArrayList<String>? = null
            for (seq in resources.getStringArray(R.array.emojis)) {
                if (seq.startsWith("U+")) {
                    list?.add(
                        try {
                            String(Character.toChars(seq.substring(2).toInt(16)))
                        } catch (e: NumberFormatException) {
                            ""
                        }
                    )
                } else {
                    list = ArrayList()
                    cats.add(Pair(seq, list))
                }
            }
            emojiCategories = cats
        }
        val recentTitle = requireActivity().getString(R.string.emoji_recent)
        // Restore the recently used emojis saved in onDestroy
        try {
            // A JSONException from missing or malformed text is swallowed, keeping whatever
            // entries were read before it.
            val jSONArray = JSONArray(ScreenshotSettings.drawingRecentEmoji.get())
            for (index in 0 until jSONArray.length()) {
                recentEmojis.add(jSONArray.getString(index))
            }
        } catch (e: JSONException) {
        }
        // The recent tab is always at position 0, even when it is empty.
        val recentTab = EmojiTab(recentTitle, recentEmojis)
        pagerAdapter.items.add(recentTab)
        for (pair in emojiCategories!!) {
            val tabItem = EmojiTab(pair.first, pair.second)
            pagerAdapter.items.add(tabItem)
        }
        viewPager.setAdapter(pagerAdapter)
        // Tab labels are taken from the adapter items by position, so the tabs follow the same
        // order as the pages.
        TabLayoutMediator(tabLayout, viewPager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = pagerAdapter.items.get(position).getTitle()
            }
        }).attach()
        inflate.findViewById<View>(R.id.closeButton).setOnClickListener(
            MainMenuClickListener(this@EmojiFragment, 1)
        )
        return inflate
    }

    /**
     * Saving happens here rather than on each change, so edits made while the panel was open are
     * written once.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (recentsChanged) {
            val jSONArray = JSONArray()
            // Only the first 24 entries are stored; with 30 recents, indexes 0 to 23 are kept and
            // the rest are lost.
            for (index in 0 until 24) {
                if (index >= recentEmojis.size) {
                    break
                }
                jSONArray.put(recentEmojis[index])
            }
            ScreenshotSettings.drawingRecentEmoji.set(jSONArray.toString())
        }
    }

    companion object {
        /**
         * Shared by every EmojiFragment for the life of the process; it stays null until the first
         * onCreateView parses the resource.
         */
        var emojiCategories: ArrayList<Pair<String, ArrayList<String>?>>? = null
    }

    /**
     * Describes one tab; the page fragment it creates reads its emoji list back from the
     * "emojiList" argument.
     */
    class EmojiTab(
        private val title: String,
        private val emojis: ArrayList<String>?
    ) : TabItem {
        override fun createFragment(): Fragment {
            val frag = EmojiPageFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("emojiList", emojis)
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

    /**
     * Grid adapter for one page of emojis.
     */
    class EmojiAdapter(private val emojis: List<String>) :
        RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {

        /**
         * Stays null unless the page sits in a DrawingActivity that has a fragment tagged "emoji".
         */
        var owner: EmojiFragment? = null

        class EmojiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val label: TextView = view.findViewById(R.id.emojiLabel)
        }

        override fun getItemCount(): Int {
            return emojis.size
        }

        /**
         * Text, tag and listener are all reset on every bind, so a recycled cell never keeps the
         * previous emoji.
         */
        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
            val str = emojis[position]
            holder.label.setText(str)
            holder.itemView.setTag(str)
            holder.itemView.setOnClickListener(ClickDispatcher(this, 1))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
            return EmojiViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_emoji, parent, false)
            )
        }
    }

    class EmojiPageFragment : Fragment() {

        lateinit var emojiGrid: RecyclerView
        var emojis: ArrayList<String>? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val inflate = inflater.inflate(R.layout.fragment_emoji_page, container, false)
            emojiGrid = inflate.findViewById(R.id.recyclerView)
            // The argument must have been set by EmojiTab.createFragment; without it the adapter
            // construction below throws.
            emojis = requireArguments().getStringArrayList("emojiList")
            emojiGrid.setLayoutManager(GridLayoutManager(context, 6))
            val emojiAdapter = EmojiAdapter(emojis!!)
            emojiGrid.setAdapter(emojiAdapter)
            val activity = getActivity()
            if (activity is DrawingActivity) {
                // Looked up by tag instead of passed in, because the pager creates pages through
                // EmojiTab and cannot hand over a reference.
                emojiAdapter.owner = activity.supportFragmentManager.findFragmentByTag("emoji") as EmojiFragment?
            }
            return inflate
        }
    }
}
