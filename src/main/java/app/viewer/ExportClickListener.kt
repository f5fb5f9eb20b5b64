package app.viewer

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import app.screenshot.util.ScreenshotSettings
import com.draroza.screenshot.R
import java.io.File
import java.util.Locale

/**
 * Save button of ImageSaveDialog: the typed name with the chosen format's extension, in the
 * folder of the proposed file. An empty name or a name already taken there keeps the dialog open
 * with the reason on the field; otherwise the chosen quality is stored and the callback gets the
 * target path, its file name and the quality.
 */
class ExportClickListener(
    val fileNameInput: EditText,
    val formatSpinner: Spinner,
    val types: Array<String>,
    val file: File,
    val triple: Triple<String, String, String>,
    val qualitySeekBar: SeekBar,
    val callback: (String, String, Int) -> Unit,
    val dialog: AlertDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val name = fileNameInput.text.toString().trim()
        if (name.isEmpty()) {
            fileNameInput.error = fileNameInput.context.getString(R.string.name_empty)
            return
        }
        val type = ImageSaveDialog.FormatSpinner.getFormatIndex(formatSpinner, types)
        val fileName = name + "." + ScreenshotSettings.getImageFileTypeName(type).lowercase(Locale.ROOT)
        val target = File(file.parentFile, fileName)
        if (target.exists()) {
            fileNameInput.error = fileNameInput.context.getString(R.string.file_already_exists)
            return
        }
        val quality = qualitySeekBar.progress
        ScreenshotSettings.editorSaveQuality.value = quality
        dialog.dismiss()
        callback(target.absolutePath, fileName, quality)
    }
}
