package com.draroza.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.editor.items.BlurItem
import app.editor.items.DefaultStickerItem
import app.editor.items.FreehandItem
import app.editor.items.ShapeItem
import app.editor.items.TextItem
import app.editor.model.BitmapHolder
import base.Shape
import drawing.TextStyle

/**
 * The editor's canvas: the loaded image (or its cropped part) with the items drawn over it. Items
 * keep their geometry in pixels of the loaded image; the view shows the image fitted to its size.
 * history holds the items in the order they were added, after a first entry for the image itself;
 * only the first historyIndex entries are shown, so undo and redo move historyIndex.
 */
class CanvasView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class ItemKind { READY, SHAPE, BLUR, TEXT, STICKER, EMOJI, STAMP }

    /** Ordinals 1 to 6 are the cases ShapeItem draws; PEN draws a FreehandItem. */
    enum class ShapeType { PEN, LINE, LINE_ARROW, RECTANGLE, ROUND_RECTANGLE, CIRCLE, ELLIPSE }

    /** The area of the loaded image that the last crop kept. */
    class CropInfo(@JvmField val cropRect: Rect)

    /** The loaded image. */
    @JvmField
    var backgroundBitmap: Bitmap? = null

    /** The cropped part of the loaded image while a crop is applied. */
    @JvmField
    var bottomBgImage: BitmapHolder? = null

    /** Maps pixels of the shown image (cropped or not) to pixels of the loaded one, where items live. */
    @JvmField
    val itemTransform = Matrix()

    /** Paint whose alpha new stickers, emoji and stamps take (the text opacity). */
    @JvmField
    val itemParams = Paint()

    /** Scale of new stickers, emoji and stamps. */
    @JvmField
    var itemSize = 1f

    /** Colour of new shapes. */
    @JvmField
    var currentColor = Color.RED

    val history = ArrayList<CanvasItem>()
    var historyIndex = 0
        set(value) {
            field = value
            if (selected != null && history.indexOf(selected!!) >= value) selected = null
        }

    private var mode = ItemKind.SHAPE
    private var drawer = ShapeType.PEN
    private var strokeWidth = 10f
    private var opacity = 255
    private var paintStyle = Paint.Style.STROKE
    private var baseColor = Color.WHITE
    private var blurRadius = 20
    private var mosaic = false
    private var text: String? = null
    private var textColor = Color.RED
    private var textSize = 70
    private var textStyle: TextStyle? = null
    private var fitCenter = true
    private var cropInfo: CropInfo? = null
    private var selected: Shape? = null
    private var drawing: CanvasItem? = null
    private var maxBitmapWidth = 0
    private var maxBitmapHeight = 0

    /** Maps pixels of the loaded image to the view. */
    private val viewMatrix = Matrix()
    private val touchMatrix = Matrix()
    private val imageMatrix = Matrix()
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.rgb(0x21, 0x96, 0xF3)
        pathEffect = DashPathEffect(floatArrayOf(12f, 8f), 0f)
    }

    /** The first history entry: the shown image over the base colour. */
    private inner class ImageLayer : CanvasItem() {
        override fun draw(canvas: Canvas) {
            val image = bottomBgImage?.bitmap ?: backgroundBitmap ?: return
            canvas.save()
            canvas.concat(itemTransform)
            canvas.clipRect(0f, 0f, image.width.toFloat(), image.height.toFloat())
            canvas.drawColor(baseColor)
            canvas.drawBitmap(image, 0f, 0f, null)
            canvas.restore()
        }

        override fun transform(matrix: Matrix) {}
    }

    fun setBitmap(bitmap: Bitmap) {
        backgroundBitmap = bitmap
        bottomBgImage = null
        cropInfo = null
        itemTransform.reset()
        history.forEach { it.release() }
        history.clear()
        history.add(ImageLayer())
        historyIndex = 1
        selected = null
        updateViewMatrix()
        invalidate()
    }

    fun getOriginalBitmap(): Bitmap? = backgroundBitmap

    fun getCropInfo(): CropInfo? = cropInfo

    /** A null bitmap drops the crop; otherwise bitmap is the part of the loaded image inside rect. */
    fun applyCrop(bitmap: Bitmap?, rect: Rect?) {
        if (bitmap == null || rect == null) {
            bottomBgImage = null
            cropInfo = null
            itemTransform.reset()
        } else {
            bottomBgImage = BitmapHolder(bitmap)
            cropInfo = CropInfo(Rect(rect))
            itemTransform.setTranslate(rect.left.toFloat(), rect.top.toFloat())
        }
        updateViewMatrix()
        invalidate()
    }

    fun setMode(kind: ItemKind) {
        mode = kind
        if (kind == ItemKind.SHAPE || kind == ItemKind.BLUR) selectItem(null)
    }

    fun setDrawer(type: ShapeType) {
        drawer = type
    }

    fun setBlurRadius(radius: Int) {
        blurRadius = radius
    }

    fun setMosaic(mosaic: Boolean) {
        this.mosaic = mosaic
    }

    /** The text of new text items; a selected text item takes it at once. */
    fun setText(text: String?) {
        this.text = text
        val item = selected as? TextItem ?: return
        if (text.isNullOrEmpty()) return
        item.text = text
        item.rebuildLayouts(item.backgroundColor)
        item.updateBounds()
        invalidate()
    }

    fun setTextColor(color: Int) {
        textColor = color
        (selected as? TextItem)?.let {
            it.setColor(color)
            invalidate()
        }
    }

    fun setTextSize(size: Int) {
        textSize = size
        (selected as? TextItem)?.let {
            it.setTextSize(size.toFloat())
            it.updateBounds()
            invalidate()
        }
    }

    fun setTextOpacity(alpha: Int) {
        itemParams.alpha = alpha
        selected?.let {
            it.setPaintAlpha(alpha)
            invalidate()
        }
    }

    fun setTextStyle(style: TextStyle) {
        textStyle = style
        (selected as? TextItem)?.let {
            it.applyStyle(style)
            it.updateBounds()
            invalidate()
        }
    }

    fun setPaintStrokeWidth(width: Float) {
        strokeWidth = width
    }

    fun setPaintStrokeColor(color: Int) {
        currentColor = color
    }

    fun setOpacity(alpha: Int) {
        opacity = alpha
    }

    fun setPaintStyle(style: Paint.Style) {
        paintStyle = style
    }

    fun setBaseColor(color: Int) {
        baseColor = color
        invalidate()
    }

    /** True fits the whole image into the view; false shows it at its own pixel size. */
    fun setFitCenter(fit: Boolean) {
        fitCenter = fit
        updateViewMatrix()
        invalidate()
    }

    fun hasChanges(): Boolean = historyIndex > 1 || cropInfo != null

    fun getCanvasMaxBitmapWidth(): Int = maxBitmapWidth

    fun getCanvasMaxBitmapHeight(): Int = maxBitmapHeight

    fun addItem(item: CanvasItem) {
        // Adding after an undo drops the undone items for good.
        while (history.size > historyIndex) history.removeAt(history.size - 1).release()
        item.applyMatrix(imageMatrix)
        history.add(item)
        historyIndex = history.size
    }

    fun selectItem(item: Shape?) {
        selected = item
        invalidate()
    }

    /** Puts a sticker in the middle of the shown image, a quarter of the way down. */
    fun addBitmap(bitmap: Bitmap) {
        val shown = bottomBgImage?.bitmap ?: backgroundBitmap ?: return
        val item = DefaultStickerItem(context)
        item.applyParams(itemParams)
        item.setImage(bitmap, shown.width / 2f - bitmap.width / 2f, shown.height / 4f - bitmap.height / 2f, itemSize)
        item.applyTransform(itemTransform)
        addItem(item)
        selectItem(item)
        invalidate()
    }

    /** The shown image with the items, at its own pixel size (the crop applied). */
    fun getBitmap(full: Boolean): Bitmap? = getSnapshot(full)

    fun getBitmapByMatrix(): Bitmap = getSnapshot(false)

    /** full draws over the whole loaded image, ignoring a crop, so it has the loaded image's size. */
    fun getSnapshot(full: Boolean): Bitmap {
        val source = backgroundBitmap!!
        val crop = if (full) null else cropInfo?.cropRect
        val bitmap = Bitmap.createBitmap(crop?.width() ?: source.width, crop?.height() ?: source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(baseColor)
        if (crop != null) canvas.translate(-crop.left.toFloat(), -crop.top.toFloat())
        canvas.drawBitmap(source, 0f, 0f, null)
        for (i in 1 until historyIndex) history[i].drawItem(canvas)
        return bitmap
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateViewMatrix()
    }

    private fun updateViewMatrix() {
        val image = bottomBgImage?.bitmap ?: backgroundBitmap
        viewMatrix.reset()
        if (image != null && width > 0 && height > 0) {
            val scale = if (fitCenter) {
                minOf(width.toFloat() / image.width, height.toFloat() / image.height)
            } else 1f
            val inverse = Matrix()
            itemTransform.invert(inverse)
            viewMatrix.set(inverse)
            viewMatrix.postScale(scale, scale)
            viewMatrix.postTranslate((width - image.width * scale) / 2f, (height - image.height * scale) / 2f)
        }
        viewMatrix.invert(touchMatrix)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        maxBitmapWidth = canvas.maximumBitmapWidth
        maxBitmapHeight = canvas.maximumBitmapHeight
        // Items draw in pixels of the loaded image, so strokes keep their width in the saved image.
        canvas.save()
        canvas.concat(viewMatrix)
        for (i in 0 until minOf(historyIndex, history.size)) history[i].drawItem(canvas)
        canvas.restore()
        selected?.let {
            val frame = RectF(it.bounds)
            viewMatrix.mapRect(frame)
            canvas.drawRect(frame, framePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (backgroundBitmap == null) return false
        // Items take the touch in pixels of the loaded image.
        val local = MotionEvent.obtain(event)
        local.transform(touchMatrix)
        try {
            when (mode) {
                ItemKind.SHAPE, ItemKind.BLUR -> drawTouch(local)
                ItemKind.READY -> return false
                else -> itemTouch(local)
            }
        } finally {
            local.recycle()
        }
        invalidate()
        return true
    }

    private fun drawTouch(event: MotionEvent) {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val item = if (mode == ItemKind.BLUR) newBlur(x, y) else newShape(x, y)
                drawing = item
                addItem(item)
            }
            MotionEvent.ACTION_MOVE -> drawing?.let {
                it.dragTo(x, y)
                it.applyMatrix(imageMatrix)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> drawing = null
        }
    }

    private fun newShape(x: Float, y: Float): CanvasItem {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = currentColor
        paint.alpha = opacity
        paint.strokeWidth = strokeWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        // Pen strokes and lines have no inside to fill.
        val lineLike = drawer == ShapeType.PEN || drawer == ShapeType.LINE || drawer == ShapeType.LINE_ARROW
        paint.style = if (lineLike) Paint.Style.STROKE else paintStyle
        return if (drawer == ShapeType.PEN) FreehandItem(paint, x, y) else ShapeItem(context, drawer, paint, x, y)
    }

    private fun newBlur(x: Float, y: Float): CanvasItem {
        val item = BlurItem(context)
        item.kind = ItemKind.BLUR
        item.sourceBitmap = backgroundBitmap
        item.startX = x
        item.startY = y
        item.endX = x
        item.endY = y
        item.cropStart = PointF(x, y)
        item.cropEnd = PointF(x, y)
        item.blurRadius = blurRadius
        item.useAltBlur = mosaic
        return item
    }

    private fun itemTouch(event: MotionEvent) {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val hit = (historyIndex - 1 downTo 1).map { history[it] }
                .firstOrNull { it is Shape && it.contains(event.x, event.y) } as Shape?
            if (hit == null && mode == ItemKind.TEXT && !text.isNullOrEmpty()) {
                addText(event.x, event.y)
                return
            }
            selectItem(hit)
        }
        val item = selected ?: return
        if (event.pointerCount > 1) item.handleMultiTouch(event) else item.handleSingleTouch(event)
        item.applyMatrix(imageMatrix)
    }

    private fun addText(x: Float, y: Float) {
        val item = TextItem(context)
        item.text = text
        item.setColor(textColor)
        item.setPaintAlpha(itemParams.alpha)
        textStyle?.let { item.applyStyle(it) }
        item.setTextSize(textSize.toFloat())
        item.x = x
        item.y = y
        item.updateBounds()
        addItem(item)
        selectItem(item)
    }
}
