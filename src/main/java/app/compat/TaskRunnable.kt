/*
 * Runs one of several deferred jobs chosen by the action code: refreshing a Toolbar's menu,
 * copying picked images into a cache folder, or starting the native ad loader for the application.
 * The type that target must have depends on action, so a wrong pairing fails with a cast exception
 * only when run.
 */
package app.compat

import android.net.Uri
import android.util.Log
import androidx.appcompat.widget.Toolbar
import app.ads.NativeAdLoader
import app.util.AppUtils
import com.draroza.screenshot.MyApplication
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class TaskRunnable(val target: Any, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            1 -> {
            }
            2 -> (target as Toolbar).invalidateMenu()
            // Copies each picked image into the stickers cache folder.
            5 -> {
                for (uri in target as List<Uri>) {
                    val context = AppUtils.context
                    var pending: File? = null
                    try {
                        val input: InputStream? = context.contentResolver.openInputStream(uri)
                        val stickersDir = File(context.cacheDir, "stickers")
                        stickersDir.mkdirs()
                        var currentTimeMillis = System.currentTimeMillis()
                        // The timestamp is raised by one until no .jpg of that name exists, so two
                        // picks in the same millisecond get names such as 1000.jpg and 1001.jpg.
                        while (File(stickersDir, "$currentTimeMillis.jpg").exists()) currentTimeMillis++
                        val file = File(stickersDir, "$currentTimeMillis.pending")
                        pending = file
                        input.use {
                            FileOutputStream(file).use { res ->
                                input?.copyTo(res, 8192)
                            }
                        }
                        file.renameTo(File(stickersDir, "$currentTimeMillis.jpg"))
                    } catch (e: Exception) {
                        // On failure the partial .pending file is deleted and the loop goes on to
                        // the next URI.
                        pending?.delete()
                        Log.w("TaskRunnable", "Could not copy picked image", e)
                    }
                }
            }
            else -> {
                val flag: Int = MyApplication.UNUSED_FLAG
                val app = target as MyApplication
                NativeAdLoader.initialize(app)
            }
        }
    }
}
