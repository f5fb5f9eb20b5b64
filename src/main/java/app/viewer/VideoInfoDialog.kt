package app.viewer

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The media info of a video: date, size, resolution, duration, bit rate, audio, type and folder,
 * read off the main thread by VideoInfoSuspendLambda and shown by showInfo.
 */
class VideoInfoDialog(val context: Context, @JvmField val file: File) {

    fun launch(scope: CoroutineScope) {
        scope.launch { showInfo() }
    }

    suspend fun loadInfo(): String =
        withContext(Dispatchers.IO, VideoInfoSuspendLambda(this, null) as suspend CoroutineScope.() -> String)
}
