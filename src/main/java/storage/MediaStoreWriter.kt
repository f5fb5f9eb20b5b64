package storage

import android.content.Context
import android.graphics.Point
import android.provider.MediaStore
import app.capture2.OutputStreamResult
import app.capture2.SafUtils
import app.capture2.UriResultSuccess
import app.screenshot.util.ScreenshotSettings
import log.Logger
import java.util.Date

/**
 * A recording's MediaStore entry under scoped storage, in the folder the screenshots use
 * (Pictures/ScreenshotTouch/<folder>). It stays pending, hidden from other apps, until the capture
 * publishes it (IS_PENDING 0) once the video is written.
 */
object MediaStoreWriter {

    /** An open, pending entry (UriResultSuccess), or an OutputStreamResult with the error. */
    @JvmStatic
    fun create(context: Context, fileName: String?, date: Date, size: Point, savePath: String?): OutputStreamResult {
        // A custom save path is a file path of the legacy storage; MediaStore places entries by
        // folder name only. The callers know no size yet (0 x 0).
        val relativePath = "Pictures/ScreenshotTouch/" + ScreenshotSettings.directoryName.value
        val values = SafUtils.pendingEntryValues(fileName, "video/mp4", relativePath, date.time)
        return try {
            val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                ?: return OutputStreamResult("MediaStore failed to provide a file", false)
            val descriptor = context.contentResolver.openFileDescriptor(uri, "rw")
                ?: return OutputStreamResult("Could not open the MediaStore file", false)
            UriResultSuccess(uri, descriptor, values, "$relativePath/$fileName")
        } catch (e: Exception) {
            Logger.logException(e)
            OutputStreamResult(e.message ?: e.toString(), false)
        }
    }
}
