/*
 * Wires a memo editor view. It finds a text view, a hashtag input field and a flow layout by
 * resource id, joins the last two through a suggestion adapter, and starts a loader for
 * suggestions. getHashtags later reads the input field back into a normalized, deduplicated
 * hashtag string.
 */
package hashtag

import android.view.View
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import com.draroza.screenshot.activity.hashtag.FlowLayout
import hashtags.HashtagSuggestionAdapter
import hashtags.HashtagSuggestionLoader

/**
 * Binds the memo editor's views: the memo field, the hashtag field and its suggestions.
 */
class HashtagEditorHolder {

    /**
     * Starts loading the suggestions at once.
     */
    constructor(baseView: View, recursive: Boolean) {
        target = baseView
        val titleView: View = baseView.findViewById(2131296743)
        bitmapDelegate = titleView as TextView
        val inputView: View = baseView.findViewById(2131296623)
        val editText = inputView as MultiAutoCompleteTextView
        drawableDelegate = editText
        val layoutView: View = baseView.findViewById(2131296945)
        val flowLayout = layoutView as FlowLayout
        val editorAdapter = HashtagSuggestionAdapter(
            baseView.context,
            editText,
            flowLayout,
            recursive
        )
        // Loading starts before the constructor returns. The recursive flag reaches only the
        // adapter.
        HashtagSuggestionLoader(editorAdapter).execute(null as Void?)
    }

    val target: Any
    @JvmField val drawableDelegate: Any
    @JvmField val bitmapDelegate: Any

    fun getHashtags(): String? {
        val text: CharSequence =
            (this.drawableDelegate as MultiAutoCompleteTextView).text.toString()
        val allHashtags = text.trim().toString()
        if (allHashtags.isEmpty()) return null
        val builder = StringBuilder()
        // The text is split on single spaces only, so runs of spaces give empty pieces, which the
        // check below drops.
        for (phrase: String in allHashtags.split(' ')) {
            val phraseNoSpace: String =
                phrase.trim().toString().trimStart('#')
            if (phraseNoSpace.isNotEmpty()) {
                // Leading '#' marks are normalized and repeats skipped. For example "a #b a" gives
                // "#a #b ", with a trailing space kept.
                val hashtag: String =
                    "#" + phraseNoSpace + " "
                if (!builder.contains(hashtag)) builder.append(hashtag)
            }
        }
        // The result is still null when every piece was only '#' characters.
        if (builder.isNotEmpty()) return builder.toString()
        return null
    }
}
