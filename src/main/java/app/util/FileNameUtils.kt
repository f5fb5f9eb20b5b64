package app.util

/**
 * File name pieces for the rename dialog.
 */
object FileNameUtils {
    /**
     * A builder holding the base name, to which the caller appends the kept extension.
     */
    @JvmStatic
    fun baseName(name: String): StringBuilder = StringBuilder(name)
}
