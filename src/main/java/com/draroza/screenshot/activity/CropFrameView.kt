/*
 * Draws a filled tab centered horizontally, with two grip lines across it and a dashed line along
 * one edge. The flag topLine picks the orientation: when true, the tab's rounded corners face down
 * and the dashed line runs along the top; otherwise the corners face up and the line runs along
 * the bottom. All sizes are recomputed from the view's width and height on each draw.
 */
package com.draroza.screenshot.activity

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.view.View

class CropFrameView(context: Context?) : View(context, null) {
    private val dashedPaint: Paint
    private val fillPaint: Paint
    private val gridPaint: Paint
    var topLine = false

    init {
        dashedPaint = Paint().apply {
            color = -65536
            style = Paint.Style.STROKE
            strokeWidth = 2f
            pathEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
            isAntiAlias = true
        }

        fillPaint = Paint().apply {
            color = -0xbbcca
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        gridPaint = Paint().apply {
            color = -0xbbbbbc
            style = Paint.Style.STROKE
            strokeWidth = 4f
            isAntiAlias = true
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val h = height.toFloat()
        val borderThickness = 6f
        val w = width.toFloat()
        // The tab is twice as wide as the view is tall: a 40px view gets an 80px tab starting at
        // (w - 80) / 2.
        val tabSize = h * 2f
        val y0 = borderThickness / 2f
        val y1 = h - (borderThickness / 2f)
        val x0 = (w - tabSize) / 2f
        val y = if (topLine) y0 else 0f
        val x1 = x0 + tabSize
        // y2 is the tab's far edge: with h = 40 and topLine, y = 3 and y2 = 3 + 37 = 40; without
        // it, y = 0 and y2 = 37.
        val y2 = y + y1
        val tabPath = Path()
        val cornerRadius = 25f

        if (topLine) {
            tabPath.moveTo(x0, y0)
            tabPath.lineTo(x0, y2 - cornerRadius)
            tabPath.quadTo(x0, y2, x0 + cornerRadius, y2)
            tabPath.lineTo(x1 - cornerRadius, y2)
            tabPath.quadTo(x1, y2, x1, y2 - cornerRadius)
            tabPath.lineTo(x1, y0)
            tabPath.close()
        } else {
            tabPath.moveTo(x0, y2)
            tabPath.lineTo(x0, y + cornerRadius)
            tabPath.quadTo(x0, y, x0 + cornerRadius, y)
            tabPath.lineTo(x1 - cornerRadius, y)
            tabPath.quadTo(x1, y, x1, y + cornerRadius)
            tabPath.lineTo(x1, y2)
            tabPath.close()
        }

        canvas.drawPath(tabPath, fillPaint)

        // The two grip lines split y1 into thirds and are inset 20px from each side of the tab.
        val spacing = y1 / 3f
        for (i in 1..2) {
            val yLine = y + spacing * i
            val xStart = x0 + 20f
            val xEnd = x1 - 20f
            canvas.drawLine(xStart, yLine, xEnd, yLine, gridPaint)
        }

        if (topLine) {
            canvas.drawLine(0f, 1f, w, 1f, dashedPaint)
        } else {
            canvas.drawLine(0f, height - 1f, w, height - 1f, dashedPaint)
        }
    }

    /**
     * Only the flag changes; nothing here requests a redraw, so the new side appears at the next
     * draw.
     */
    fun setTopLne(c: Boolean) {
        topLine = c
    }
}
