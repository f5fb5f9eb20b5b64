/*
 * Shows a save dialog for an image. A source path or URI is reduced to a file name, a unique name
 * in the screenshot save location is proposed, and the user can edit that name, choose an output
 * format and set a quality. FormatSpinner fills the format list for the running Android version,
 * preselects the current type and hides the quality row when PNG is chosen. The folder shown as
 * the message comes from the stored SAF tree when it resolves, otherwise from the proposed file's
 * parent. After show(), the positive button is wired to ExportClickListener, which receives the
 * inputs, the proposed file, the unique-name result, the callback and the dialog.
 */
package app.viewer

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.capture2.DocumentUris
import app.screenshot.util.AppFlags
import app.screenshot.util.ScreenshotSettings
import androidx.documentfile.provider.DocumentFile as TreeDocument
import app.support.FileUtils
import app.support.ImageUtils
import com.draroza.screenshot.R
import java.io.File

class ImageSaveDialog(
    val context: Context,
    val path: String?,
) {
    object FormatSpinner {
        fun setupFormatSpinner(
            context: Context,
            formatSpinner: Spinner,
            type: Int,
            qualityLayout: View?,
        ): Array<String> {
            // The R check comes first, so when both flags are true the R list is used.
            val arrayResId = when {
                AppFlags.isAndroidR -> R.array.editor_save_format_android_r
                AppFlags.isAndroidQ -> R.array.editor_save_format_android_q
                else -> R.array.editor_save_format
            }

            val adapter = ArrayAdapter.createFromResource(
                context, arrayResId, android.R.layout.simple_spinner_item
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            formatSpinner.adapter = adapter

            // Matching is case-insensitive. If no entry matches, the spinner keeps its default
            // selection.
            val nameWithDot = ScreenshotSettings.getImageFileTypeName(type)
            val types = context.resources.getStringArray(arrayResId)
            for (i in types.indices) {
                if (types[i].equals(nameWithDot, ignoreCase = true)) {
                    formatSpinner.setSelection(i)
                    break
                }
            }
            if (qualityLayout != null) {
                // The initial visibility compares the name to "PNG" exactly, while later changes
                // use getFormatIndex, where index 0 means PNG.
                qualityLayout.setVisibility(if ("PNG" == nameWithDot) View.GONE else View.VISIBLE)
                formatSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long,
                    ) {
                        val formatType = getFormatIndex(formatSpinner, types)
                        qualityLayout.setVisibility(if (formatType == 0) View.GONE else View.VISIBLE)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }
                }
            }
            return types
        }

        /**
         * Maps the selected entry to a format index by exact string match: PNG gives 0, WEBP 2,
         * HEIF 3, AVIF 4, and any other entry 1. The spinner's selected position must be a valid
         * index into types.
         */
        fun getFormatIndex(
            formatSpinner: Spinner,
            types: Array<String>,
        ): Int {
            return when (types[formatSpinner.getSelectedItemPosition()]) {
                "PNG" -> 0
                "WEBP" -> 2
                "HEIF" -> 3
                "AVIF" -> 4
                else -> 1
            }
        }
    }  //FormatSpinner

    fun showSaveDialog(callback: (String, String, Int) -> Unit) {
        var filePath = path
        if (DocumentUris.isContentUri(filePath)) {
            filePath = ImageUtils.getPathFromUri(
                context, Uri.parse(filePath)
            )
            if (TextUtils.isEmpty(filePath)) {
                val name = ScreenshotSettings.buildFileNameWithExtension(ScreenshotSettings.getValidImageFileType(), null)
                filePath = ScreenshotSettings.getShotPathOnScoped2(name, false).getAbsolutePath()
            }
        } else if (filePath != null && filePath.startsWith("file://")) {
            filePath = Uri.parse(filePath).path
        }

        // Only the last path segment is kept, e.g. "/sdcard/Pictures/a.png" gives "a.png". A null
        // or empty path gets a generated name instead.
        val fileName: String
        if (TextUtils.isEmpty(filePath)) {
            fileName = ScreenshotSettings.buildFileNameWithExtension(ScreenshotSettings.getValidImageFileType(), null)
        } else {
            fileName = File(filePath).name
        }

        val file = ScreenshotSettings.getShotPathOnScoped2(fileName, false)
        // The first value of uniqueFileName's result is shown as the editable name, and its second
        // value picks the preselected format.
        val triple = FileUtils.uniqueFileName(file)

        val view = LayoutInflater.from(context).inflate(R.layout.capture_save_dialog, null)
        val fileNameInput = view.findViewById<EditText>(R.id.file_name_input)
        fileNameInput.setFilters(arrayOf<InputFilter?>(NewlineFilter()))
        val formatSpinner = view.findViewById<Spinner>(R.id.format_spinner)
        val qualityLayout = view.findViewById<View?>(R.id.quality_layout)
        val types = FormatSpinner.setupFormatSpinner(
            context,
            formatSpinner,
            ScreenshotSettings.getImageFileTypeFromName(triple.second),
            qualityLayout
        )
        val qualitySeekBar = view.findViewById<SeekBar>(R.id.quality_seekbar)
        val progressView = view.findViewById<TextView>(R.id.quality_progress)
        val quality = ScreenshotSettings.editorSaveQuality.getValue()
        // The label is set by hand because the listener is attached only after setProgress, so
        // that call does not update it.
        progressView.setText(quality.toString())
        qualitySeekBar.setProgress(quality)
        qualitySeekBar.setOnSeekBarChangeListener(ProgressLabelListener(progressView))

        val safSavePath = ScreenshotSettings.safSavePath.getValue()
        var savePathString: String? = null
        if (safSavePath.isNotEmpty()) {
            // The !! sits inside the try. A null tree document, like any exception from resolving
            // the stored URI, therefore falls back to the proposed file's parent folder.
            try {
                savePathString = ImageUtils.getPathFromUri(
                    context,
                    TreeDocument.fromTreeUri(
                        context, Uri.parse(ScreenshotSettings.safSavePath.getValue())
                    )!!.uri
                )
            } catch (ignored: Exception) {
                savePathString = null
            }
        }

        if (TextUtils.isEmpty(savePathString)) {
            savePathString = file.getParent()
        }

        fileNameInput.setText(triple.first)

        val builder = AlertDialog.Builder(context)
        // Both buttons get null listeners here. The positive button's handler is replaced after
        // show(), which stops AlertDialog from dismissing on that press and leaves dismissal to
        // the replacement listener.
        val dialog = builder
            .setTitle(R.string.capture_menu_save_title)
            .setMessage(savePathString)
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.capture_menu_save, null)
            .show()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
            ExportClickListener(
                fileNameInput,
                formatSpinner,
                types,
                file,
                triple,
                qualitySeekBar,
                callback,
                dialog
            )
        )
    }

    /**
     * Copies the seek bar's value into a label on every change, whether the change comes from the
     * user or from code.
     */
    class ProgressLabelListener(val label: TextView) :
        SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
            seekBar: SeekBar?,
            progress: Int,
            fromUser: Boolean,
        ) {
            label.setText(progress.toString())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }
}
