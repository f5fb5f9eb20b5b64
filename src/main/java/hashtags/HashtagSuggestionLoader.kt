/*
 * Builds hashtag suggestions from stored screenshot metadata and shows them in the supplied
 * adapter's views. compute reads the hashtags column of up to 100 of the most recent rows whose
 * hashtags are not empty, splits each value into tags and returns the tags ranked by how often
 * they occur. onPostExecute treats its argument as that list. It attaches the list to the edit
 * text's autocomplete with a hashtag tokenizer and adds a clickable label to the container for
 * each of the first 15 tags.
 */
package hashtags

import android.database.Cursor
import android.database.SQLException
import android.util.TypedValue
import android.view.Gravity
import concurrent.task.CommonAsyncTask
import android.widget.ArrayAdapter
import android.widget.TextView
import app.screenshot.util.ScreenshotDatabase
import app.support.ScreenUtils
import app.support.ToastUtils
import com.draroza.screenshot.R

class HashtagSuggestionLoader(val view: HashtagSuggestionAdapter) : CommonAsyncTask.ValueTask<Any>() {

    override fun compute(): Any {
        val database = ScreenshotDatabase.Holder.instance
        val hashtags = ArrayList<String>()
        var cursor: Cursor? = null
        try {
            cursor = database.readableDatabase.query(
                ScreenshotDatabase.mediaMetaTable.name,
                arrayOf(ScreenshotDatabase.hashtagsColumn.name),
                "hashtags IS NOT NULL AND hashtags != \"\"",
                null,
                null,
                null,
                "created_at DESC",
                "100"
            )
            // An empty result makes moveToFirst return false, so the loop is skipped and an empty
            // list is ranked and returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // parseHashtags appends to the shared list, so a tag repeated across rows is
                    // counted once for each occurrence.
                    HashtagUtils.parseHashtags(cursor.getString(0), hashtags)
                } while (cursor.moveToNext())
            }
        } catch (e: SQLException) {
            // On a query error the user sees a toast, and the tags read before the failure are
            // still ranked.
            ToastUtils.showToast(0, e.toString(), false)
        } finally {
            cursor?.close()
        }

        // Ranks the hashtags by how often they occur
        return hashtags
            .groupingBy { it }
            .eachCount()
            .entries
            .sortedByDescending { it.value }
            .map { it.key }
            .take(100)
    }

    override fun onPostExecute(result: Any?) {
        val hashtags = result as List<String>
        val adapter = ArrayAdapter(view.context, 2131492957, R.id.titleTextView, hashtags)
        view.editText.setTokenizer(HashtagTokenizer())
        view.editText.setAdapter(adapter)

        for (hashtag in hashtags.take(15)) {
            val ctx = view.context
            val px = ScreenUtils.dipToPx(ctx, 5f)
            val color = ctx.resources.getColor(2131099679)
            val tv = TextView(ctx).apply {
                setPadding(px, 0, px, px)
                text = hashtag
                tag = hashtag
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                setTextColor(color)
                setBackgroundResource(2131231226)
                setOnClickListener(view.clickListener)
            }
            view.container.addView(tv)
        }
    }
}
