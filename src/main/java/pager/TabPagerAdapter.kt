package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import tabs.TabItem

/** ViewPager2 pages made from the tab items, in list order. */
class TabPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    val items: MutableList<TabItem> = ArrayList()

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment = items[position].createFragment()
}
