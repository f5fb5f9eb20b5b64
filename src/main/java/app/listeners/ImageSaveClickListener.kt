/*
 * Handles a dialog's click in one of three ways chosen by kind, and each branch casts the untyped
 * target, secondary and tertiary values to the types it needs. Kind 0 saves the storage-low block
 * and warning settings from two checkboxes and a two-thumb slider. Kind 1 writes a media URI's
 * memo, hashtags, creation time and video flag to the screenshot database, then notifies the
 * target. Any other kind saves the stitch format and quality and runs a callback. Objects that
 * don't match the kind throw ClassCastException only when the click arrives.
 */
package app.listeners

import android.content.ContentResolver
import android.content.ContentValues
import android.content.DialogInterface
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.DocumentsContract
import android.widget.TextView
import com.draroza.base.view.CommonSettingsView
import app.viewer.ClipboardHelper
import app.viewer.ImageSaveDialog.FormatSpinner
import app.screenshot.util.ScreenshotDatabase
import app.screenshot.util.ScreenshotSettings
import app.support.ImageUtils
import hashtag.HashtagEditorHolder
import log.Logger
import io.apptik.widget.MultiSlider
import app.stitch.StitchBottomSheet as StitchOptionsDialog
import java.io.File

internal class ImageSaveClickListener(
    val target: Any,
    val kind: Int,
    val tertiary: Any,
    val secondary: Any
) : DialogInterface.OnClickListener {
    /**
     * Builds a kind 0 listener: the slider passed second is stored as secondary, and tertiary is
     * the warning row.
     */
    constructor(
        target: CommonSettingsView,
        secondary: MultiSlider,
        tertiary: CommonSettingsView
    ) : this(target, 0, tertiary, secondary)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // kind0: CommonSettingsView
            0 -> {
                target as CommonSettingsView
                secondary as MultiSlider
                tertiary as CommonSettingsView
                // Slider thumb 0 holds the blocking threshold and thumb 1 the warning threshold,
                // and each is saved next to its checkbox.
                ScreenshotSettings.blockCapturingWhenStorageLow.value = target.checkBoxView.isChecked
                ScreenshotSettings.blockCapturingStorageSize.value =
                    secondary.getThumb(0).value
                ScreenshotSettings.warningWhenStorageLow.value = tertiary.checkBoxView.isChecked
                ScreenshotSettings.warningStorageSize.value = secondary.getThumb(1).value
            }
            // kind1: ClipboardHelper
            1 -> {
                target as ClipboardHelper
                val context = target.context
                val tertiary = tertiary as Uri
                // Gets the creation time in milliseconds from the content provider first, then
                // from the file on disk, then from the current time.
                val creationTime: Long = run {
                    if (ContentResolver.SCHEME_CONTENT == tertiary.scheme) {
                        val isDocument = DocumentsContract.isDocumentUri(context, tertiary)
                        // Document URIs report last_modified already in milliseconds, while other
                        // content URIs report date_added in seconds, so a value of 1500 becomes
                        // 1500000.
                        val dateColumnName =
                            if (isDocument) "last_modified" else "date_added"
                        // A null cursor skips the block. Any exception, such as a missing column
                        // in getColumnIndexOrThrow, is swallowed, and both cases fall through to
                        // the path lookup.
                        try {
                            context.contentResolver.query(
                                tertiary,
                                arrayOf(dateColumnName),
                                null,
                                null,
                                null
                            )
                                ?.use {
                                    val columnIndex = it.getColumnIndexOrThrow(dateColumnName)
                                    it.moveToFirst()
                                    val lastModified = it.getLong(columnIndex)
                                    // 안드로이드에서는 초 단위로 되어 있음. 밀리초 단위로 변환
                                    return@run if (isDocument) lastModified else lastModified * 1000
                                }
                        } catch (e: Exception) {
                            // falls back to the file path below
                        }
                    }
                    // With no resolvable path the current time is used, but a path to a missing
                    // file gives File.lastModified's 0.
                    ImageUtils.getPathFromUri(context, tertiary)
                        ?.let { File(it).lastModified() } ?: System.currentTimeMillis()
                }

                val db = ScreenshotDatabase.Holder.instance
                val memo = secondary as HashtagEditorHolder
                val memoText = (memo.bitmapDelegate as TextView).text.toString()
                val hashtags = memo.getHashtags()
                val uriString = tertiary.toString()
                // The URI string goes in the id column, and the update below matches rows by it.
                val values = ContentValues()
                val uriColumn = ScreenshotDatabase.idColumn.name
                values.put(uriColumn, uriString)
                values.put(ScreenshotDatabase.memoColumn.name, memoText)
                values.put(ScreenshotDatabase.hashtagsColumn.name, hashtags)
                values.put(ScreenshotDatabase.createdAtColumn.name, creationTime)
                values.put(ScreenshotDatabase.isVideoColumn.name, target.isVideo)
                try {
                    // With CONFLICT_NONE, insertWithOnConflict throws SQLException on a constraint
                    // failure instead of returning -1, and that sends a repeat save to the update
                    // branch.
                    db.writableDatabase.insertWithOnConflict(
                        ScreenshotDatabase.mediaMetaTable.name,
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_NONE
                    )
                } catch (e: SQLException) {
                    // the row already exists: update only the memo and hashtags
                    values.remove(uriColumn)
                    // The creation time and video flag stay as first recorded.
                    values.remove(ScreenshotDatabase.isVideoColumn.name)
                    values.remove(ScreenshotDatabase.createdAtColumn.name)
                    val table = ScreenshotDatabase.mediaMetaTable.name
                    Logger.logUpdate(table)
                    db.writableDatabase.update(table, values, "$uriColumn=?", arrayOf(uriString))
                }
                // Runs after either the insert or the update; an exception thrown by update itself
                // is not caught and skips this call.
                target.onSaved(tertiary)
            }
            // other kinds: StitchOptionsDialog
            else -> {
                target as StitchOptionsDialog
                tertiary as Array<String>
                // The spinner selection becomes an index by way of the tertiary array of format
                // names, and quality is the slider's raw progress. Both are saved before the
                // callback runs.
                ScreenshotSettings.stitchImageType.value =
                    FormatSpinner.getFormatIndex(target.imageTypeSpinner, tertiary)
                ScreenshotSettings.stitchImageQuality.value =
                    target.qualitySlider.progress
                (secondary as () -> Unit).invoke()
            }
        }
    }
}
