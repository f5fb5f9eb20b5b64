/*
 * Produces a PDF from the given files and names by handing an output stream to
 * ScreenshotExporter.exportBitmaps, and returns the count it reports. The stream comes either from
 * a new MediaStore Files entry under Documents/ScreenshotTouch or from a FileOutputStream on a
 * file in that public folder. On success the location is stored in resultPath: a content URI
 * string in the MediaStore case and an absolute file path otherwise. A caller reads it after
 * invoke returns. A MediaStore failure leaves resultPath untouched and the count at 0.
 */
package app.viewer

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView
import app.capture2.OutputStreamResult
import app.capture2.OutputStreamResultSuccess
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotSettings
import log.Logger as G_2
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

// Writes the PDF through MediaStore when enabled, otherwise straight into the public Documents folder.
class PdfExporter(
    private val activity : Activity,
    private val files : ArrayList<FileModel>,
    private val names : ArrayList<CharSequence>,
    private val statusView : TextView?,
    private val resultPath: AtomicReference<String>
) : () -> Int {
    override operator fun invoke() : Int {
        val exporter = ScreenshotExporter(activity)
        // Stays 0 when MediaStore yields no entry or no stream, since exportBitmaps is then never
        // called.
        var exportedCount = 0
        if (AppFlags.useMediaStore) {
            val directory = Environment.DIRECTORY_DOCUMENTS + "/ScreenshotTouch/"
            // Both branches name the file with this same call, so the naming matches whichever
            // path is taken.
            val fileName = ScreenshotSettings.buildFileNameWithExtension(5, null)
            val collection = MediaStore.Files.getContentUri("external")
            val dateNowMillis = Date().time
            // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN takes milliseconds, hence
            // both values; 1234567 ms gives 1234 s.
            val dateNowSeconds = dateNowMillis / 1000L
            var relativePath = ""
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.TITLE, fileName)
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.DATE_ADDED, dateNowSeconds)
                put(MediaStore.MediaColumns.DATE_MODIFIED, dateNowSeconds)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                // These columns are only set on Android 10 and later; on older versions the row is
                // inserted without them and relativePath stays empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(
                        MediaStore.MediaColumns.DATE_TAKEN,
                        dateNowMillis
                    )
                    // IS_PENDING = 1 keeps the entry hidden from other apps until it is set back
                    // to 0 after writing.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                    if (directory.isNotBlank()) {
                        put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
                        relativePath = "$directory/$fileName"
                    }
                }
            }
            // Insert failures of these three kinds are logged and turned into a null uri, which
            // selects the failure result below instead of throwing out of invoke.
            val uri: Uri? = try {
                activity.contentResolver.insert(collection, values)
            } catch (e: UnsupportedOperationException) {
                G_2.logException(e)
                null
            } catch (e: IllegalStateException) {
                G_2.logException(e)
                null
            } catch (e: SecurityException) {
                G_2.logException(e)
                null
            }
            // A failure result carries only a message that is neither shown nor returned, so the
            // caller sees failure only as a count of 0.
            val result: OutputStreamResult = if (uri == null) {
                OutputStreamResult("MediaStore failed to provide a file", false)
            } else {
                val outputStream = activity.contentResolver.openOutputStream(uri)
                if (outputStream == null) {
                    OutputStreamResult("Could not open output stream from MediaStore", false)
                } else {
                    OutputStreamResultSuccess(outputStream, uri, values, relativePath)
                }
            }
            if (result is OutputStreamResultSuccess) {
                val stream = result.stream
                exportedCount = exporter.exportBitmaps(
                    files,
                    names,
                    stream,
                    statusView
                )
                // The stream is closed before IS_PENDING is cleared, so the data is fully written
                // when the entry becomes visible.
                stream.close()
                if (result.uri != null) {
                    resultPath.set(result.uri.toString())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && result.values != null) {
                        // Clearing values first makes the update change only IS_PENDING rather
                        // than rewriting the name, date and path columns.
                        result.values.clear()
                        result.values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        // A failed update is only logged; resultPath is already set and the count
                        // is still returned.
                        try {
                            activity.contentResolver.update(result.uri, result.values, null, null)
                        } catch (e: UnsupportedOperationException) {
                            G_2.logException(e)
                        } catch (e: IllegalStateException) {
                            G_2.logException(e)
                        }
                    }
                }
            }
        } else {
            var appDir =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ScreenshotTouch")
            // If the folder cannot be created, the FileOutputStream below throws
            // FileNotFoundException out of invoke.
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            appDir =
                File(appDir, ScreenshotSettings.buildFileNameWithExtension(5, null))

            // use closes the stream even when exportBitmaps throws.
            FileOutputStream(appDir).use { fos ->
                exportedCount = exporter.exportBitmaps(
                    files,
                    names,
                    fos,
                    statusView,
                )
            }
            // Set only after the stream has been closed.
            resultPath.set(appDir.absolutePath)
        }
        return exportedCount
    }
}
