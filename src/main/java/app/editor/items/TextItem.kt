/*
 * Draws an editable text item on a canvas, with optional outline, glow, drop shadow and background
 * fill. applyStyle copies the flags and colour of a TextStyle onto the paints, then rebuildLayouts
 * turns the current text into StaticLayouts, one per paint. drawInRect draws either the outline
 * copies or the glow stack, and then the main layout on top. updateBounds takes the item's size
 * from the main layout. text must be non-null before rebuildLayouts runs, and drawInRect needs
 * that rebuild to have happened, because it unwraps outlineLayout and textLayout with !!.
 */
package app.editor.items

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.BackgroundColorSpan
import com.draroza.editor.CanvasView.ItemKind
import base.Shape
import drawing.TextStyle

class TextItem(context: Context?) : Shape(context) {
    val textPaint                           = TextPaint()
    /**
     * Stroke paint for the outline copies; init makes it bold with a 3px stroke.
     */
    val outlinePaint                        = TextPaint()

    /**
     * Holds the fill, glow and outline paints plus the three layouts that drawInRect uses for the
     * glow effect.
     */
    val textPaints                          = TextPaints()

    /**
     * Both stay null until rebuildLayouts runs.
     */
    var textLayout      : StaticLayout?     = null
    var outlineLayout   : StaticLayout?     = null

    /**
     * Null means the fill layout gets no background span.
     */
    var backgroundColor:Int?                = null
    var outlined        : Boolean           = false
    var glowing         : Boolean           = false

    var alignment       :Layout.Alignment   = Layout.Alignment.ALIGN_NORMAL
    var monospaced      :Boolean            = false

    var shadowEnabled   : Boolean           = false
    var shadowColor     : Int               = 0


    init {
        this.kind = ItemKind.TEXT
        outlinePaint.typeface   = Typeface.DEFAULT_BOLD
        outlinePaint.style       = Paint.Style.STROKE
        outlinePaint.strokeWidth = 3f
    }


    /**
     * Sets the stored alpha and all six paints, so every draw path fades together.
     */
    override fun setPaintAlpha(alpha:Int){
        this.alpha                      = alpha
        textPaint.alpha                 = alpha
        outlinePaint.alpha              = alpha

        textPaints.fillPaint.alpha      = alpha
        textPaints.glowPaint.alpha      = alpha
        textPaints.outlinePaint.alpha   = alpha
    }

    /**
     * Changes only the fill paints; outline and glow colours come from style.color in applyStyle.
     */
    override fun setColor(color:Int){
        textPaint.color             = color

        textPaints.fillPaint.color  = color
    }

    /**
     * Layout widths depend on the text size, so every layout is rebuilt; the rebuild unwraps text
     * and needs it non-null.
     */
    override fun setTextSize(size:Float){
        textPaint.textSize              = size
        outlinePaint.textSize           = size
        textPaints.fillPaint.textSize   = size
        textPaints.glowPaint.textSize   = size
        textPaints.outlinePaint.textSize= size

        rebuildLayouts(backgroundColor)
    }


    override fun drawInRect(canvas: Canvas, bounds: RectF) {
        // Null or empty text draws nothing, including no background or shadow.
        if (this@TextItem.text.isNullOrEmpty()) return

        val x = bounds.left
        val y = bounds.top
        // The scale pivots at the item's top-left corner, so that corner stays put while the text
        // grows or shrinks.
        canvas.scale(scale, scale, x, y)

        // outlined wins over glowing; with both flags set, only the outline is drawn.
        if (outlined) {
            // dx and dy each step through -3, 0 and 3, and the centre (0,0) is skipped, which
            // gives 8 offset copies around the text. save/restore keeps each translate from adding
            // to the next.
            var dx = -3f
            while (dx <= 3f) {
                var dy = -3f
                while (dy <= 3f) {
                    if (dx != 0f || dy != 0f) {
                        canvas.save()
                        canvas.translate(x + dx, y + dy)
                        outlineLayout!!.draw(canvas)
                        canvas.restore()
                    }
                    dy += 3f
                }
                dx += 3f
            }
        } else if (glowing){
            // Draws back to front: outer glow, then glow, then fill, all at the same origin.
            canvas.save()
            canvas.translate(x, y)
            textPaints.outerGlowLayout.draw(canvas)
            textPaints.glowLayout.draw(canvas)
            textPaints.textLayout.draw(canvas)
            canvas.restore()
        }

        if (shadowEnabled) {
            // Set on textPaint, the paint textLayout was built with, just before that layout is
            // drawn.
            textPaint.setShadowLayer(10f, 5f, 5f, shadowColor)
        } else {
            textPaint.clearShadowLayer()
        }


        // Not wrapped in save/restore, so this translate stays on the canvas after the call.
        canvas.translate(x, y)
        textLayout!!.draw(canvas)
    }


    override fun updateBounds() {
        // With no layout or no text, the previous width and height are kept.
        val layout = textLayout ?: return
        if (this@TextItem.text == null) return

        var maxW = 0f
        // Width is the widest line, not the layout width; lines of 40px and 120px give a width of
        // 120.
        for (i in 0 until layout.lineCount) {
            val lineW = layout.getLineWidth(i)
            if (lineW > maxW) maxW = lineW
        }
        val boundsH = layout.height.toFloat()

        this.width = maxW
        this.height = boundsH
        this.refreshBounds()
    }

    fun applyStyle(style: TextStyle) {
        val fillPaint                   = textPaint
        // Flag 1 means bold and flag 2 means italic, done as a -0.25 skew. Flags 4 and 8 add
        // underline and strike-through on the fill paints only.
        fillPaint.isFakeBoldText        = style.hasFlag(1)      // bold
        fillPaint.textSkewX             = if (style.hasFlag(2)) -0.25f else 0f      // italic
        fillPaint.isUnderlineText       = style.hasFlag(4)
        fillPaint.isStrikeThruText      = style.hasFlag(8)

        this.outlined                   = style.hasFlag(16)

        val outlinePaint                = this.outlinePaint
        outlinePaint.isFakeBoldText     = style.hasFlag(1)
        outlinePaint.color              = style.color
        outlinePaint.textSkewX          = if (style.hasFlag(2)) -0.25f else 0f

        // Outline, background (flag 32), shadow (flag 64) and glow (flag 128) all take the same
        // style.color.
        this.backgroundColor            = if (style.hasFlag(32)) style.color else null

        // FX
        this.shadowEnabled              = style.hasFlag(64)
        this.shadowColor                = style.color
        this.glowing                    = style.hasFlag(128)



        val newFillPaint                = textPaints.fillPaint
        newFillPaint.isFakeBoldText     = style.hasFlag(1)
        newFillPaint.textSkewX          = if (style.hasFlag(2)) -0.25f else 0f
        newFillPaint.isUnderlineText    = style.hasFlag(4)
        newFillPaint.isStrikeThruText   = style.hasFlag(8)

        // newOutlinePaint is textPaints.glowPaint and newTextPaint is textPaints.outlinePaint;
        // both get the style colour.
        val newOutlinePaint             = textPaints.glowPaint
        newOutlinePaint.isFakeBoldText  = style.hasFlag(1)
        newOutlinePaint.color           = style.color
        newOutlinePaint.textSkewX       = if (style.hasFlag(2)) -0.25f else 0f

        val newTextPaint                = textPaints.outlinePaint
        newTextPaint.isFakeBoldText     = style.hasFlag(1)
        newTextPaint.color              = style.color
        newTextPaint.textSkewX          = if (style.hasFlag(2)) -0.25f else 0f

        newFillPaint.typeface           = if (style.hasFlag(TextStyle.MONOSPACE)) Typeface.MONOSPACE else Typeface.DEFAULT
        newOutlinePaint.typeface        = if (style.hasFlag(TextStyle.MONOSPACE)) Typeface.MONOSPACE else Typeface.DEFAULT
        newTextPaint.typeface           = if (style.hasFlag(TextStyle.MONOSPACE)) Typeface.MONOSPACE else Typeface.DEFAULT

        this.alignment                  = style.alignment
        this.monospaced                 = style.hasFlag(TextStyle.MONOSPACE)

        fillPaint.typeface              = if (monospaced) Typeface.MONOSPACE else Typeface.DEFAULT
        // When the text is not monospaced, the outline keeps the bold default set in init.
        outlinePaint.typeface           = if (monospaced) Typeface.MONOSPACE else Typeface.DEFAULT_BOLD


        // Rebuilt last so the layouts pick up the new alignment and typefaces.
        rebuildLayouts(backgroundColor)
    }

    fun rebuildLayouts(backgroundColor:Int?) {
        val body1 = text!!
        val spannable1 = SpannableString(body1)
        // The background span covers the whole text, but only on the main fill layout.
        backgroundColor?.let {
            spannable1.setSpan(
                BackgroundColorSpan(it),
                0,
                body1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val content = body1
        val paint = textPaint
        var max = 0
        val bounds = Rect()
        // Measures each non-empty line with textPaint. The widest plus 50 becomes the width of all
        // five layouts: lines of 80px and 200px give 250. If every line is empty, the width is 50.
        for (line in content.split('\n')) {
            if (line.isEmpty()) continue
            paint.getTextBounds(line, 0, line.length, bounds)
            if (bounds.width() > max) max = bounds.width()
        }

        val fillLayout = StaticLayout.Builder
            .obtain(spannable1, 0, spannable1.length, paint, max + 50)
            .setAlignment       (/* alignment = */ alignment)
            .setLineSpacing     (/* spacingAdd = */ 0f, /* spacingMult = */ 1f)
            .setIncludePad      (/* includePad = */ false)
            .build()
        textLayout = fillLayout

        // Built from plain text, so the outline copies carry no background.
        val outlineTp = outlinePaint

        val body2 = text!!
        val outlineLayout = StaticLayout.Builder
            .obtain(body2, 0, body2.length, outlineTp, max + 50)
            .setAlignment   (/* alignment = */ alignment)
            .setLineSpacing (/* spacingAdd = */ 0f, /* spacingMult = */ 1f)
            .setIncludePad  (/* includePad = */ false)
            .build()
        this.outlineLayout = outlineLayout

        // FX
        val body3                               = text!!
        // The outer glow layout uses textPaints.outlinePaint, the glow layout uses glowPaint and
        // the text layout uses fillPaint, matching the draw order in drawInRect.
        textPaints.outerGlowLayout                = StaticLayout.Builder
            .obtain(body3, 0, body3.length, textPaints.outlinePaint, max + 50)
            .setAlignment               (/* alignment = */ alignment)
            .setLineSpacing             (/* spacingAdd = */ 0f, /* spacingMult = */ 1f)
            .setIncludePad              (/* includePad = */ false)
            .build()

        textPaints.glowLayout     =  StaticLayout.Builder
            .obtain(body3, 0, body3.length, textPaints.glowPaint, max + 50)
            .setAlignment               (/* alignment = */ alignment)
            .setLineSpacing             (/* spacingAdd = */ 0f, /* spacingMult = */  1f)
            .setIncludePad              (/* includePad = */ false)
            .build()

        textPaints.textLayout     =  StaticLayout.Builder
            .obtain(body3, 0, body3.length, textPaints.fillPaint, max + 50)
            .setAlignment               (/* alignment = */ alignment)
            .setLineSpacing             (/* spacingAdd = */ 0f, /* spacingMult = */  1f)
            .setIncludePad              (/* includePad = */ false)
            .build()
    }
}
