/*
 * Caps the height the RecyclerView measures to maxHeight. An unspecified height, or a parent
 * height above the cap, is remeasured as at most maxHeight.
 */
package com.draroza.screenshot.activity.directory

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView(context: Context, attrs: AttributeSet?) :
  RecyclerView(context, attrs, 0) {
  var maxHeight = Int.MAX_VALUE

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)
    val heightSize = MeasureSpec.getSize(heightMeasureSpec)
    // With maxHeight 800, a parent spec of EXACTLY 2000 becomes AT_MOST 800. EXACTLY 600 passes
    // through unchanged.
    val spec = if (heightMode == MeasureSpec.UNSPECIFIED || heightSize > maxHeight) {
      MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
    } else {
      heightMeasureSpec
    }
    super.onMeasure(widthMeasureSpec, spec)
  }
}
