package app.viewer

import android.content.Context
import android.media.MediaMetadataRetriever
import app.screenshot.util.TimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * The media info of a video: date, size, resolution, duration, bit rate, audio, type and folder,
 * read off the main thread and shown by showInfo.
 */
class VideoInfoDialog(val context: Context, @JvmField val file: File) {

    fun launch(scope: CoroutineScope) {
        scope.launch { showInfo() }
    }

    suspend fun loadInfo(): String = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
            StringBuilder().append("Date: ").append(DateFormat.getInstance().format(Date(file.lastModified()))).append("\n\n")
                .append("File size: ").append(TimeFormatter.formatFileSize(file.length())).append("\n\n")
                .append("Resolution: ").append(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                .append("x").append(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).append("\n")
                .append("Duration: ").append(if (duration != null) TimeFormatter.formatDuration(duration.toInt()) else "unknown").append("\n")
                .append("Bit rate: ").append(if (bitRate != null) TimeFormatter.formatBitRate(bitRate.toLong()) else "unknown").append("\n")
                .append("Has audio: ").append(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) ?: "no").append("\n\n")
                .append("Type: ").append(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)).append("\n\n")
                .append("Directory: ").append(file.parent).toString()
        } catch (e: Exception) {
            Logger.e(e)
            "MediaMetadataRetriever error "
        } finally {
            retriever.release()
        }
    }
}
