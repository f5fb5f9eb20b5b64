/*
 * Turns a list of image files into one PDF. Each readable image is decoded, recompressed to JPEG
 * and added as a page. PdfWriter counts every byte it writes so it can record where each object
 * starts, and finish builds the catalog, page tree and cross-reference table from those records.
 * ExportDialogs first stores the quality setting, then runs the export on the IO dispatcher behind
 * a progress dialog. After that it shows the result dialog, or a message dialog if the export
 * throws.
 */
package app.viewer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.capture2.BitmapLoader
import app.dialog2.DialogHelper
import app.screenshot.util.ScreenshotSettings
import com.draroza.screenshot.R
import concurrent.task.CommonExecutors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.DialogController
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

/**
 * Writes images as the pages of one PDF, each page the size of its image, each image stored as
 * JPEG at the PDF quality setting.
 */
class ScreenshotExporter(activity: Activity) {
    val context: Context = activity

    /**
     * Returns how many images became pages; an image that cannot be read is left out.
     */
    fun exportBitmaps(files: ArrayList<FileModel>, names: ArrayList<CharSequence>, stream: OutputStream, statusView: TextView?): Int {
        val writer = PdfWriter(stream)
        // The same IntRef is passed to every ProgressTextUpdater, so they all share the box that
        // this loop increments.
        val counter = Ref.IntRef()
        // Keeps the stored setting in JPEG's quality range: 0 becomes 1 and 150 becomes 100.
        val quality = ScreenshotSettings.writePdfImageQuality.value.coerceIn(1, 100)
        val loader = BitmapLoader(context)
        for (file in files) {
            val bitmap = try { loader.decodeBitmap(file.path) } catch (e: Exception) { null }
            if (bitmap != null) {
                val jpeg = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg)
                writer.addJpegPage(jpeg.toByteArray(), bitmap.width, bitmap.height)
                // The JPEG bytes are already in the writer, so the decoded bitmap is no longer
                // needed.
                bitmap.recycle()
                counter.element++
            }
            // Progress is posted for every file, including ones skipped because they could not be
            // decoded.
            if (statusView != null) {
                CommonExecutors.runOnUiThread(ProgressTextUpdater(this, counter, files.size, statusView, 1))
            }
        }
        // Must come after every page, because it needs all the page ids. With no pages, the page
        // tree has an empty Kids array and a Count of 0.
        writer.finish()
        return counter.element
    }

    /**
     * The smallest PDF that holds JPEG pages: catalog, page tree, then per page its image, its
     * drawing and the page, and the cross-reference table at the end.
     */
    private class PdfWriter(val out: OutputStream) {
        /**
         * Every byte has to go through write; bytes written straight to out would put every later
         * offset in the cross-reference table out of place.
         */
        var offset = 0L
        /**
         * The list index is the object id, so object n's starting byte is offsets[n].
         */
        val offsets = ArrayList<Long>()
        val pageIds = ArrayList<Int>()

        init {
            write("%PDF-1.4\n")
            // Entry 0 is the free entry; 1 (catalog) and 2 (page tree) are written last.
            offsets.add(0)
            offsets.add(0)
            offsets.add(0)
        }

        /**
         * ISO-8859-1 turns each character into exactly one byte, so the byte count matches the
         * text length.
         */
        fun write(text: String) = write(text.toByteArray(Charsets.ISO_8859_1))

        fun write(bytes: ByteArray) {
            out.write(bytes)
            offset += bytes.size
        }

        /**
         * The new id is the next list index, so the first page's image gets id 3, its drawing 4
         * and its page 5.
         */
        fun beginObject(): Int {
            offsets.add(offset)
            val id = offsets.size - 1
            write("$id 0 obj\n")
            return id
        }

        fun addJpegPage(jpeg: ByteArray, width: Int, height: Int) {
            val image = beginObject()
            write("<< /Type /XObject /Subtype /Image /Width $width /Height $height /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream\n")
            write(jpeg)
            write("\nendstream\nendobj\n")
            // The matrix stretches the unit image square to the page size; a 1080x1920 image fills
            // a 1080x1920 MediaBox.
            val drawing = "q $width 0 0 $height 0 0 cm /Im0 Do Q"
            val content = beginObject()
            // The drawing is ASCII only, so its character count equals its byte count.
            write("<< /Length ${drawing.length} >>\nstream\n$drawing\nendstream\nendobj\n")
            val page = beginObject()
            // Parent 2 points to the page tree whose id was reserved in init.
            write("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] /Resources << /XObject << /Im0 $image 0 R >> >> /Contents $content 0 R >>\nendobj\n")
            pageIds.add(page)
        }

        fun finish() {
            offsets[1] = offset
            write("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")
            offsets[2] = offset
            write("2 0 obj\n<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pageIds.size} >>\nendobj\n")
            val xref = offset
            // The subsection covers ids 0 to offsets.size - 1; with one page that is "0 6".
            val table = StringBuilder("xref\n0 ${offsets.size}\n0000000000 65535 f \n")
            for (id in 1 until offsets.size) {
                // Each entry is 20 bytes: a ten-digit offset, a five-digit generation, "n", a
                // space and a newline.
                table.append(String.format("%010d 00000 n \n", offsets[id]))
            }
            write(table.toString())
            // startxref gives the byte offset where the xref keyword begins.
            write("trailer\n<< /Size ${offsets.size} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            out.flush()
        }
    }

    object ExportDialogs {
        /**
         * Asks for the PDF image quality, stores it, then runs callback.
         */
        @JvmStatic
        fun showQualityDialog(activity: Activity, callback: () -> Any?) {
            val view = activity.layoutInflater.inflate(R.layout.write_to_pdf_options, null)
            val seekBar = view.findViewById<SeekBar>(R.id.seekbar)
            val qualityView = view.findViewById<TextView>(R.id.image_quality_pdf)
            qualityView.text = ScreenshotSettings.writePdfImageQuality.value.toString()
            seekBar.progress = ScreenshotSettings.writePdfImageQuality.value
            seekBar.setOnSeekBarChangeListener(com.draroza.screenshot.activity.SeekBarLabelListener(qualityView))
            AlertDialog.Builder(activity)
                .setTitle(R.string.selected_images_to_pdf)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ ->
                    ScreenshotSettings.writePdfImageQuality.value = seekBar.progress
                    // The callback runs only on OK; Cancel leaves the stored quality unchanged.
                    callback()
                }
                .show()
        }

        /**
         * Writes paths as one PDF behind a progress dialog: into target when it is a Uri the
         * user picked, else into the Documents folder (PdfExporter). The result dialog follows.
         */
        @JvmStatic
        fun startExport(activity: Activity, target: Any?, paths: ArrayList<String>, statusView: TextView?) {
            val files = ArrayList(paths.map { FileModel(it) })
            val names = ArrayList<CharSequence>(paths.map { File(Uri.parse(it).path ?: it).name })
            // The IO block fills this in, and ShareDialogHandler reads it afterwards.
            val resultPath = AtomicReference<String>()
            val progress = DialogController(activity)
            progress.showProgressDialog(null, 0)
            // The cast throws if the activity is not a LifecycleOwner; the coroutine ends with the
            // activity's lifecycle.
            val scope = (activity as LifecycleOwner).lifecycleScope
            scope.launch {
                try {
                    val count = withContext(Dispatchers.IO) {
                        if (target is Uri) {
                            resultPath.set(target.toString())
                            // If openOutputStream returns null, the !! throws here and the catch
                            // below shows the message dialog.
                            activity.contentResolver.openOutputStream(target)!!.use {
                                ScreenshotExporter(activity).exportBitmaps(files, names, it, statusView)
                            }
                        } else {
                            PdfExporter(activity, files, names, statusView, resultPath).invoke()
                        }
                    }
                    ShareDialogHandler(activity, resultPath, files).invoke(count)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so it is not shown as an error; finally still
                    // closes the progress dialog.
                    throw e
                } catch (e: Exception) {
                    DialogHelper.showMessageDialog(activity, e.message, null)
                } finally {
                    progress.dismissProgressDialog()
                }
            }
        }
    }
}
