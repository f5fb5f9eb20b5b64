package hashtag

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import app.image.BitmapResource
import com.draroza.screenshot.activity.hashtag.FlowLayout
import hashtags.HashtagSuggestionAdapter
import hashtags.HashtagSuggestionLoader
import media.gif.GifDrawable
import t1.Options
import transcode.GifBytesConverter
import v1.Resource
import w1.BitmapPool

/**
 * Depending on the constructor used, either binds the hashtag editor views
 * or converts drawable resources.
 */
class HashtagEditorHolder : ResourceConverter {

    /**
     * View-binding form, which starts loading suggestions at once. Here the delegates hold views,
     * so convert cannot be used on such an instance.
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
        HashtagSuggestionLoader(editorAdapter).execute(null as Void?)
    }

    /**
     * Converter form. drawableDelegate is not a text view here, so getHashtags cannot be used on
     * such an instance.
     */
    constructor(target: BitmapPool, bitmapDelegate: BitmapConverter, drawableDelegate: GifBytesConverter) {
        this.target = target
        this.bitmapDelegate = bitmapDelegate
        this.drawableDelegate = drawableDelegate
    }

    val target: Any
    private val drawableDelegate: Any
    private val bitmapDelegate: Any

    /**
     * Splits on single spaces, strips every leading '#', and rebuilds each tag with one '#' and a
     * trailing space. For example, "#a b  #a ##c" gives "#a #b #c ". Blank input, or input made
     * only of '#', gives null.
     */
    fun getHashtags(): String? {
        val text: CharSequence =
            (this.drawableDelegate as MultiAutoCompleteTextView).text.toString()
        val allHashtags = text.trim().toString()
        if (allHashtags.isEmpty()) return null
        val builder = StringBuilder()
        for (phrase: String in allHashtags.split(' ')) {
            val phraseNoSpace: String =
                phrase.trim().toString().trimStart('#')
            if (phraseNoSpace.isNotEmpty()) {
                val hashtag: String =
                    "#" + phraseNoSpace + " "
                // The trailing space in the checked text keeps an earlier "#ab " from hiding a
                // later "#a".
                if (!builder.contains(hashtag)) builder.append(hashtag)
            }
        }
        if (builder.isNotEmpty()) return builder.toString()
        return null
    }

    override fun convert(resource: Resource<*>, options: Options): Resource<*>? {
        val drawable = resource.get() as Drawable?
        if (drawable is BitmapDrawable) {
            val bitmapResource = BitmapResource.wrap(drawable.bitmap, target as BitmapPool)
            return (bitmapDelegate as ResourceConverter).convert(bitmapResource, options)
        }
        if (drawable is GifDrawable) {
            return (drawableDelegate as ResourceConverter).convert(resource, options)
        }
        return null
    }
}
