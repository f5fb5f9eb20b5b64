/*
 * Darkens the parts of a crop view above cropTop and below cropBottom with a semi-transparent
 * paint, leaving the band between them clear. Alpha and color filter changes are ignored, and
 * opacity is reported as translucent.
 */
package com.draroza.screenshot.activity

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

internal class ShadeDrawable(private val cropView: CropOverlayView2) : Drawable() {
    private val shadePaint: Paint = Paint().apply {
        color = Color.parseColor("#40000000")
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, cropView.width.toFloat(), cropView.cropTop.toFloat(), shadePaint)
        canvas.drawRect(0f, cropView.cropBottom.toFloat(), cropView.width.toFloat(), cropView.height.toFloat(), shadePaint)
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
