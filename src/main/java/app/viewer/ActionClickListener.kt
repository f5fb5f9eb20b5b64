/*
 * Dispatches a button click to one of five behaviours, casting target to the type that kind
 * expects: a color dialog for a collage panel, a roman-numeral input dialog for a list-numbering
 * fragment, adding a raw-resource sticker to the drawing canvas, sharing a file from the photo
 * viewer, or inserting a hashtag into a text field. For the sticker and hashtag kinds, the clicked
 * view's tag carries the per-click data: a resource id or the tag text. A target of the wrong type
 * for its actionId fails the cast with ClassCastException.
 */
package app.viewer

import android.content.ComponentName
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import com.draroza.editor.ui.StampPickerFragment as ListNumberingFragment
import com.draroza.editor.ui.FontNameListener as NumberingTextCallback
import com.draroza.editor.ui.StickerFragment
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.DrawingActivity
import com.draroza.screenshot.activity.PhotoViewerActivity
import app.dialog2.DialogHelper
import app.dialog2.InputDialogBuilder
import app.screenshot.util.ScreenshotUtils
import hashtags.HashtagInput
import java.io.IOException

// One click listener shared by several screens; actionId selects what is done with target.
class ActionClickListener(val target: Any, val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                val theTarget = target as ImageCollage.CombineOptionsPanel
                // The dialog reports its result through ContentCommitHandler, which is given the
                // same panel.
                DialogHelper.createColorDialog(
                    theTarget.context,
                    ContentCommitHandler(theTarget)
                )
            }

            // No caller makes kinds 1 and 5; like any other kind they would take the hashtag branch.
            2 -> {
                val theTarget = target as ListNumberingFragment
                // Reads the previously saved numerals from the hosting activity's settings; the
                // fragment must sit in a DrawingActivity or the cast fails.
                var initialRomanNumerals =
                    (theTarget.activity as DrawingActivity).drawingSettings.stampUserData
                // A null or empty saved value falls back to the default list of ten numerals.
                if (TextUtils.isEmpty(initialRomanNumerals)) {
                    initialRomanNumerals = "I, II, III, IV, V, VI, VII, VIII, IX, X"
                }
                val context = theTarget.context
                InputDialogBuilder(context).apply {
                    setTitleRes(R.string.roman_numbers)
                    maxLines = 1
                    maxLength = 200
                    // The dialog accepts empty input, although an empty saved value is replaced by
                    // the default the next time this dialog opens.
                    allowEmpty = true
                    prefillText = initialRomanNumerals
                    // The context is non-null only while the fragment is attached; the !! throws
                    // otherwise.
                    message = context!!.getString(
                        R.string.settings_list_numbering_roman_description
                    )
                    textCallback = NumberingTextCallback(theTarget)
                }.show()
            }

            3 -> {
                val theTarget = target as StickerFragment.StickerAdapter
                // A null tag ends the click with nothing done; a tag of another type fails the
                // cast.
                val resId = view.tag as Int? ?: return
                val activity = theTarget.context
                // Stickers are added only when the adapter's context is a DrawingActivity;
                // otherwise nothing is added and no analytics event is logged.
                if (activity !is DrawingActivity) {
                    return
                }
                val canvasView = activity.getCanvasView()
                try {
                    val stream = canvasView.context.resources.openRawResource(resId)
                    val bitmap = BitmapFactory.decodeStream(stream)
                    stream.close()
                    canvasView.addBitmap(bitmap)
                } catch (e: IOException) {
                    // a sticker that cannot be read is skipped
                }
                // This runs after the try, so the event is logged even when the sticker resource
                // could not be read.
                ScreenshotUtils.logAnalyticsEvent(activity, "drawing_sticker_add")
            }

            4 -> {
                val theTarget = target as PhotoViewerActivity
                val componentString = theTarget.shareTarget
                // A saved component string is turned into a ComponentName so sharing goes straight
                // to that app. An empty or null one passes null to shareFile. unflattenFromString
                // also returns null for a string without a '/'.
                if (!TextUtils.isEmpty(componentString)) {
                    theTarget.shareFile(ComponentName.unflattenFromString(componentString))
                } else {
                    theTarget.shareFile(null)
                }
            }

            else -> {
                // In the hashtag kind the tag must be a String, or the cast fails.
                val tag = view.tag as String
                val theTarget = target as HashtagInput
                val text = theTarget.editText.editableText.toString()
                // Replace mode swaps the whole text for the tag, with no trailing space.
                if (theTarget.replace) {
                    theTarget.editText.getEditableText().clear()
                    theTarget.editText.getEditableText().append(tag)
                } else {
                    // Otherwise the tag always gets a trailing space, and a leading space only
                    // when the text is non-empty and does not already end in one; "hi" becomes "hi
                    // #a " and "hi " also becomes "hi #a ".
                    if (text.length == 0 || text.last() == ' ') {
                        theTarget.editText.getEditableText().append(tag).append(" ")
                    } else {
                        theTarget.editText.getEditableText().append(" ").append(tag).append(" ")
                    }
                }
                // Focus is moved to the edit field after each insertion.
                theTarget.editText.requestFocus()
            }
        }
    }
}
