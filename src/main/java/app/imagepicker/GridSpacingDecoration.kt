/*
 * Adds fixed gaps between the cells of a three-column grid and leaves the outer edges bare, since
 * includeEdge is false. Left and right offsets are split by column so that each inner gap sums to
 * spacing, and every row after the first gets a top gap.
 */
package app.imagepicker

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    val spanCount = 3
    val spacing = 8
    val includeEdge = false

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view) // item position
        // A child with no adapter position (-1) gets zero offsets on all sides.
        if (position >= 0) {
            val column = position % spanCount // item column
            if (includeEdge) {
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount

                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // With spacing 8, column 0 gets left 0 and right 6, column 1 gets 2 and 3, and
                // column 2 gets 5 and 0, so each inner gap is 8.
                outRect.left = column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        } else {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        }
    }
}
