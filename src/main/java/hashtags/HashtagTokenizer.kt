package hashtags

import android.widget.MultiAutoCompleteTextView

/**
 * Tags in the hashtag field are separated by spaces; a tag's leading '#' stays out of the
 * completion, so typing "#ca" offers the stored tag "cat".
 */
class HashtagTokenizer : MultiAutoCompleteTextView.Tokenizer {
    override fun findTokenStart(text: CharSequence, cursor: Int): Int {
        var start = cursor
        while (start > 0 && text[start - 1] != ' ') start--
        while (start < cursor && text[start] == '#') start++
        return start
    }

    override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var end = cursor
        while (end < text.length && text[end] != ' ') end++
        return end
    }

    override fun terminateToken(text: CharSequence): CharSequence =
        if (text.endsWith(' ')) text else "$text "
}
