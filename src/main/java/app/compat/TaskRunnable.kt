package app.compat

import android.net.Uri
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
                    try {
                        val input: InputStream? = context.contentResolver.openInputStream(uri)
                        val stickersDir = File(context.cacheDir, "stickers")
                        stickersDir.mkdirs()
                        val currentTimeMillis = System.currentTimeMillis()
                        // The copy is written under a .pending name and renamed afterwards, so a
                        // .jpg name is given only to a finished copy.
                        val file = File(stickersDir, "$currentTimeMillis.pending")
                        FileOutputStream(file).use { res ->
                            input?.copyTo(res, 8192)
                        }
                        input?.close()
                        file.renameTo(File(stickersDir, "$currentTimeMillis.jpg"))
                    } catch (e: Exception) {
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
