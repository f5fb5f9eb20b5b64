package hashtags

import android.content.Context
import android.widget.MultiAutoCompleteTextView
import app.viewer.ActionClickListener
import com.draroza.screenshot.activity.hashtag.FlowLayout

/** ActionClickListener's default kind names the same editor by this name. */
typealias HashtagInput = HashtagSuggestionAdapter

/**
 * The hashtag field of the memo editor with the row of suggested tags under it
 * (HashtagSuggestionLoader fills both): a tapped suggestion is appended to the field, or replaces
 * its text when replace is set.
 */
class HashtagSuggestionAdapter(
    val context: Context,
    val editText: MultiAutoCompleteTextView,
    val container: FlowLayout,
    val replace: Boolean,
) {
    val clickListener = ActionClickListener(this, -1)
}
