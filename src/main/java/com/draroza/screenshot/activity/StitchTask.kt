/*
 * Launches each action in the activity's lifecycle scope. The PDF path brackets its work with
 * delegate.begin and end, writes the whole bitmap as a PNG on the IO dispatcher, recycles it, then
 * passes the file path to the export dialogs.
 */
package com.draroza.screenshot.activity

import androidx.lifecycle.lifecycleScope
import app.support.BitmapSaver
import app.viewer.ScreenshotExporter.ExportDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The stitch screen's confirmed actions: kind 0 writes the stitched image to a PDF, any other kind
 * saves it and finishes the screen.
 */
class StitchTask(val activity: StitchActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            if (kind != 0) {
                SaveAndFinishCoroutine(activity).run()
                return@launch
            }
            activity.delegate.begin()
            try {
                // A null bitmap ends early, but the finally block still calls end, so begin and
                // end stay paired.
                val bitmap = activity.getWholeBitmap() ?: return@launch
                // A fixed name under cache/share, so each export overwrites the previous file.
                val file = File(File(activity.cacheDir, "share").apply { mkdirs() }, "stitch.png")
                withContext(Dispatchers.IO) { BitmapSaver.saveBitmap(bitmap, file.absolutePath, false, 100) }
                bitmap.recycle()
                ExportDialogs.startExport(activity, null, arrayListOf(file.absolutePath), null)
            } finally {
                activity.delegate.end()
            }
        }
    }
}
