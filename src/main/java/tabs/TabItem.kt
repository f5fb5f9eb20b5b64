package tabs

import androidx.fragment.app.Fragment

/** One page of a tabbed panel: the page fragment, a key and the tab's title. */
interface TabItem {
    fun createFragment(): Fragment

    fun getKey(): String

    fun getTitle(): CharSequence
}
