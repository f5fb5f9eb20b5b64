/*
 * On each scroll, formats the add date of the first fully visible media item with the builder's
 * pattern and shows it in the fast scroller bubble.
 */
package app.picker

import album.model.Media
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gun0912.tedimagepicker.TedImagePickerActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 날짜 표시 thumb 스크롤을 위한 scroll listener
 */
class DateBubbleScrollListener(
    val recyclerView: RecyclerView,
    val activity: TedImagePickerActivity
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Reads the layout manager of the recyclerView held by this listener, not the parameter,
        // and does nothing unless it is a LinearLayoutManager.
        val layoutManager = this.recyclerView.getLayoutManager() as? LinearLayoutManager ?: return;

        val position = layoutManager.findFirstCompletelyVisibleItemPosition()

        //don't show date if position is unavailable or if first item is in view
        if (position <= 0) return;

        // The cast throws if the adapter item at that position is not a Media.
        val media = activity.mediaAdapter.getItem(position) as Media
        // A new formatter is built on every scroll event, from the pattern in builder.j and the
        // default locale.
        val dateFormat =
            SimpleDateFormat(activity.builder.j, Locale.getDefault())
        // dateAddedSecond is in seconds, so 1,000 becomes 1,000,000 ms before formatting.
        val dateInString = dateFormat.format(Date(TimeUnit.SECONDS.toMillis(media.dateAddedSecond)));

        activity.binding.content.fastScroller.setBubbleText(dateInString)
    }

}
