package filters

import java.io.File
import java.io.FilenameFilter

/** Every plain file in the stickers folder, for deleting them all. */
class StickerFilesFilter : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean = File(dir, name).isFile
}
