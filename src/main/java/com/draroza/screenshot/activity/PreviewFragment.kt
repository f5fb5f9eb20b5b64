/*
 * Builds a dark scroll view holding an image that starts empty, then fills it from a coroutine
 * bound to the view lifecycle, which asks StitchActivity for the whole bitmap. The fragment keeps
 * that bitmap so onDestroyView can recycle it along with the view.
 */
package com.draroza.screenshot.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** Shows the whole stitched image, scrolling, over the stitch rows until the screen closes it. */
class PreviewFragment : Fragment() {
    private var bitmap: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val imageView = ImageView(requireContext()).apply { adjustViewBounds = true }
        viewLifecycleOwner.lifecycleScope.launch {
            // The host must be StitchActivity, or the cast throws; a null result leaves the image
            // empty.
            bitmap = (requireActivity() as StitchActivity).getWholeBitmap()
            imageView.setImageBitmap(bitmap)
        }
        return ScrollView(requireContext()).apply {
            setBackgroundColor(Color.DKGRAY)
            // Clickable, so touches end here and do not reach the rows below.
            isClickable = true
            addView(imageView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Recycled only once the view is gone, since the ImageView was the only thing drawing it.
        bitmap?.recycle()
        bitmap = null
    }
}
