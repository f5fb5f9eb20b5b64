package com.draroza.screenshot.activity

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The picture in a stitch trimmer row (CropOverlayView2), over which the cut band is shaded. */
class PreviewImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatImageView(context, attrs, defStyleAttr)
