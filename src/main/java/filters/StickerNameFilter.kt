package filters

import java.io.File
import java.io.FilenameFilter

/** The user's saved stickers: image files in the stickers folder. */
class StickerNameFilter : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean {
        val lower = name.lowercase()
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp")
    }
}
