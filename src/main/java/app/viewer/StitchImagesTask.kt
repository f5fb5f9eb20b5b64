/*
 * Builds one collage bitmap from a list of file paths or content URIs and saves it. It first reads
 * each image's bounds without decoding its pixels, swapping width and height for EXIF 90 and 270
 * degree rotations. It then computes one Rect per image, either as a single strip or as packed
 * rows or columns. Each loaded image is drawn, scaled into its Rect, on a canvas filled with the
 * background colour. The returned CombineResult holds the number of images actually drawn and the
 * saved location, so callers can compare that count with the input size.
 */
package app.viewer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.widget.TextView
import app.capture2.BitmapLoader
import androidx.exifinterface.media.ExifInterface as ExifReader
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.support.ToastUtils
import com.draroza.screenshot.R
import java.io.FileInputStream
import kotlin.jvm.internal.Ref

class StitchImagesTask(
    private val activity: Activity,
    private val uriStrings: ArrayList<String>,
    private val combineOption: ImageCollage.CombineOption,
    private val statusView: TextView?
) : () -> ImageCollage.CombineResult {

    override fun invoke(): ImageCollage.CombineResult {
        val context = activity
        val resolver = context.contentResolver
        val loader = BitmapLoader(context)
        val strs = uriStrings
        val opts = combineOption

        // 1. Get image sizes with EXIF orientation
        val sizes = strs.mapTo(ArrayList()) { str ->
            val uri = Uri.parse(str)
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Strings containing a scheme separator go through the ContentResolver and anything
            // else is opened as a file path; the same test picks the EXIF source below.
            if (str.contains("://")) {
                resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            } else {
                FileInputStream(str).use { BitmapFactory.decodeStream(it, null, options) }
            }
            var sz = Pair(options.outWidth, options.outHeight)
            // Any failure while reading EXIF is ignored and keeps the decoded width and height
            // unchanged.
            try {
                val exifRaw = if (!str.contains("://")) {
                    ExifReader(str)
                } else {
                    // If the resolver returns no stream, this image keeps its unrotated bounds.
                    val stream = loader.appContext.contentResolver.openInputStream(Uri.parse(str)) ?: return@mapTo sz
                    stream.use { ExifReader(it) }
                }
                val orient = exifRaw.getAttributeInt(ExifReader.TAG_ORIENTATION, 0)
                // ORIENTATION_ROTATE_90=6, ORIENTATION_ROTATE_270=8
                if (orient == 6 || orient == 8) {
                    sz = Pair(sz.second, sz.first) // swap w/h
                }
            } catch (_: Exception) {}
            sz
        }

        // 2. Compute layout
        val spacing = opts.borderSize
        var canvasWidth: Int
        var canvasHeight: Int
        val rects: ArrayList<Rect> = ArrayList()

        if (!opts.isGrid) {
            // Linear layout (horizontal or vertical)
            var curX = spacing
            var curY = spacing
            var maxOther = 0
            // Worked example, horizontal with spacing 10 and images 100x50 and 200x80: the Rects
            // are (10,10,110,60) and (120,10,320,90), curX ends at 330, so the canvas is 330 wide
            // and 10*2+80 = 100 tall.
            sizes.forEach { size ->
                val w = size.first; val h = size.second
                rects.add(Rect(curX, curY, curX + w, curY + h))
                if (opts.isHorizontal) {
                    curX += w + spacing
                    if (h > maxOther) maxOther = h
                } else {
                    curY += h + spacing
                    if (w > maxOther) maxOther = w
                }
            }
            // The running coordinate already includes a trailing gap after the last image, so only
            // the cross axis adds both margins.
            if (opts.isHorizontal) {
                canvasWidth = curX
                canvasHeight = spacing * 2 + maxOther
            } else {
                canvasWidth = spacing * 2 + maxOther
                canvasHeight = curY
            }
        } else {
            if (sizes.isEmpty()) {
                canvasWidth = 0; canvasHeight = 0
            } else {
                // Area is summed as Long so that many large images cannot overflow Int before the
                // square root is taken.
                val totalArea = sizes.fold(0L) { acc, sz -> acc + sz.first.toLong() * sz.second }
                // targetSize is the side of a square with the same total area, at least 100; for
                // example, four 400x300 images give sqrt(480000), about 692.
                val targetSize = Math.sqrt(totalArea.toDouble()).toInt().coerceAtLeast(100)
                if (!opts.isHorizontal) {
                    // Rows of a common height, placed one below the other
                    val targetRowHeight = (targetSize / Math.sqrt(sizes.size.toDouble())).toInt().coerceAtLeast(50)
                    val currentRow = ArrayList<Int>()
                    var curY = spacing
                    var curRowHeight = 0.0
                    (0 until sizes.size).forEach { i ->
                        val aspectRatio = sizes[i].first.toDouble() / sizes[i].second
                        val itemWidth = (targetRowHeight * aspectRatio)
                        val spacingNeeded = if (currentRow.isEmpty()) 0 else spacing
                        // curRowHeight holds the row's summed scaled widths plus gaps. A row
                        // closes when the next item would push it past 1.2 times targetSize, and
                        // an item that is oversized on its own still starts a row. In the example
                        // each image scales to about 461 wide, and 10+461+461 is more than 830, so
                        // every row holds one image.
                        if (spacingNeeded + curRowHeight + itemWidth > 1.2 * targetSize && currentRow.isNotEmpty()) {
                            // layoutItems fills rects for the closed row, and its return value
                            // plus spacing becomes the top of the next row.
                            curY = ImageCollage.layoutItems(rects, currentRow, sizes, targetSize, spacing, curY, true, false, targetRowHeight) + spacing
                            currentRow.clear()
                            curRowHeight = 0.0
                        }
                        currentRow.add(i)
                        curRowHeight += (if (currentRow.size > 1) spacing else 0) + itemWidth
                    }
                    if (currentRow.isNotEmpty()) {
                        ImageCollage.layoutItems(rects, currentRow, sizes, targetSize, spacing, curY, true, true, targetRowHeight)
                    }
                    // Canvas extents come from the furthest Rect edges plus the outer margin; the
                    // fallbacks apply only when no Rect was produced.
                    canvasHeight = rects.maxOfOrNull { it.bottom }?.plus(spacing) ?: spacing
                    canvasWidth = rects.maxOfOrNull { it.right }?.plus(spacing) ?: targetSize
                } else {
                    // Columns of a common width, placed side by side
                    val targetColWidth = (targetSize / Math.sqrt(sizes.size.toDouble())).toInt().coerceAtLeast(50)
                    val currentCol = ArrayList<Int>()
                    var curX = spacing
                    var curColHeight = 0.0
                    (0 until sizes.size).forEach { i ->
                        val aspectRatio = sizes[i].second.toDouble() / sizes[i].first
                        val itemHeight = (targetColWidth * aspectRatio)
                        val spacingNeeded = if (currentCol.isEmpty()) 0 else spacing
                        if (spacingNeeded + curColHeight + itemHeight > 1.1 * targetSize && currentCol.isNotEmpty()) {
                            curX = ImageCollage.layoutItems(rects, currentCol, sizes, targetSize, spacing, curX, false, false, targetColWidth) + spacing
                            currentCol.clear()
                            curColHeight = 0.0
                        }
                        currentCol.add(i)
                        curColHeight += (if (currentCol.size > 1) spacing else 0) + itemHeight
                    }
                    if (currentCol.isNotEmpty()) {
                        ImageCollage.layoutItems(rects, currentCol, sizes, targetSize, spacing, curX, false, true, targetColWidth)
                    }
                    canvasWidth = rects.maxOfOrNull { it.right }?.plus(spacing) ?: spacing
                    canvasHeight = rects.maxOfOrNull { it.bottom }?.plus(spacing) ?: targetSize
                }
            }
        }

        // 3. Draw bitmap
        val bitmap: Bitmap
        try {
            // ARGB_8888 takes four bytes per pixel, so a 3000x4000 canvas needs about 48 MB; a
            // failed allocation is rethrown with a localized message.
            bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        } catch (_: OutOfMemoryError) {
            throw RuntimeException(context.getString(R.string.err_insufficient_memory))
        }

        val canvas = android.graphics.Canvas(bitmap)
        // The background fill shows through the gaps and through any Rect left undrawn.
        canvas.drawColor(opts.bgColor)

        val progressMsg = context.getString(R.string.msg_progress)
        val totalImages = strs.size
        // Shared with the progress updater, which reads it when it runs
        val index = Ref.IntRef()
        // Starts at 1 so that the first update names the first image; it advances after every
        // attempt, whether or not the image was drawn.
        index.element = 1
        val paint = android.graphics.Paint()
        var count = 0
        // zip stops at the shorter of the two lists, so any image without a Rect is never drawn.
        for ((uriStr, rect) in strs.zip(rects)) {
            statusView?.post(ProgressTextUpdater(progressMsg, index, totalImages, statusView, 0))
            try {
                val loaded = loader.loadBitmap(uriStr)
                // Scale to target rect
                val scaled = if (loaded.width != rect.width() || loaded.height != rect.height()) {
                    Bitmap.createScaledBitmap(loaded, rect.width(), rect.height(), true)
                } else loaded
                // createScaledBitmap can return its source, so the original is recycled only when
                // a separate copy exists, and the drawn copy is freed at once to hold one image in
                // memory at a time.
                if (scaled != loaded) loaded.recycle()
                canvas.drawBitmap(scaled, rect.left.toFloat(), rect.top.toFloat(), paint)
                scaled.recycle()
                count++
            } catch (_: OutOfMemoryError) {
                // Running out of memory ends the loop, leaves later images undrawn and keeps count
                // below the input size; any other exception skips only the current image.
                ToastUtils.showToastResource(R.string.err_insufficient_memory, false)
                break
            } catch (_: Exception) {}
            index.element++
        }

        // 4. Save result
        val resultUriStr = ScreenshotUtils.saveBitmap(context, bitmap, ScreenshotSettings.stitchImageType.get(), opts.imageQuality)
        bitmap.recycle()

        return ImageCollage.CombineResult(count, resultUriStr!!)
    }

}
