/*
 * Holds the option types, the settings panel, the dialogs and the row layout math used to combine
 * several images into one. showOptionsDialog inflates a view and wraps it in a
 * CombineOptionsPanel, which loads the saved options and binds them to widgets. On the positive
 * button, SpinnerClickListener saves the edited CombineOption and hands it to the caller.
 * startCombine then runs a StitchImagesTask through AsyncAction with success, error and completion
 * handlers. layoutItems computes the rectangles of one row or column so that each placed item
 * shares one height or width.
 */
package app.viewer

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import app.viewer.ImageSaveDialog.FormatSpinner
import lifecycle.ActivityDelegate
import app.screenshot.util.ScreenshotSettings
import concurrent.task.AsyncAction
import org.json.JSONObject
import java.lang.ref.WeakReference

object ImageCollage {
    /**
     * The panel's listeners write into one mutable instance, and that same instance is saved and
     * then passed to the dialog callback.
     */
    data class CombineOption(
        @JvmField
        var isHorizontal: Boolean,
        var borderSize: Int,
        @JvmField
        var bgColor: Int,
        var imageQuality: Int,
        @JvmField
        var isGrid: Boolean
    )

    data class CombineResult(val count: Int, val resultUriStr: String)

    data class LayoutResult(val width: Int, val height: Int, val items: List<Rect>)

    class CombineOptionsPanel(context: Context, root: View) {
        val context: Context = context
        val root: View = root
        val directionGroup: RadioGroup = root.findViewById(2131296530)

        @JvmField
        val bgColorView: View = root.findViewById(2131296401)

        val borderSeekBar: SeekBar = root.findViewById(2131297007)

        val borderValue: TextView = root.findViewById(2131296412)

        val qualitySeekBar: SeekBar = root.findViewById(2131297008)
        val qualityValue: TextView = root.findViewById(2131296664)
        val gridCheck: CheckBox = root.findViewById(2131296678)
        @JvmField
        val option: CombineOption

        init {
            // These constructor values survive only if reading the stored JSON throws. Otherwise
            // each missing key takes the fallback given to optInt or optBoolean, so a stored
            // object without borderSize yields 0, not 10.
            this.option = CombineOption(true, 10, -65536, 100, true)

            try {
                val obj = JSONObject(ScreenshotSettings.combineImagesOptions.value)
                // Stored direction 0 means horizontal, and any other number means vertical.
                option.isHorizontal = obj.optInt("direction", 0) == 0
                option.bgColor = obj.optInt("bgColor", -0x333334)
                option.borderSize = obj.optInt("borderSize", 0)
                option.imageQuality = obj.optInt("imageQuality", 100)
                option.isGrid = obj.optBoolean("isGrid", true)
            } catch (e: Exception) {
            }

            // Each widget is set from the loaded option before its listener is attached, so the
            // initial setup writes nothing back.
            directionGroup.check(if (option.isHorizontal) 2131296639 else 2131297224)
            directionGroup.setOnCheckedChangeListener(RadioCheckListener(this))

            gridCheck.isChecked = option.isGrid
            gridCheck.setOnCheckedChangeListener(CheckBoxListener(this))


            bgColorView.setBackgroundColor(option.bgColor)
            bgColorView.setOnClickListener(ActionClickListener(this, 0))

            borderValue.text = option.borderSize.toString()

            borderSeekBar.progress = option.borderSize
            // Every progress change, from the user or not, updates the label and writes straight
            // into option. The settings are stored only when the positive button is pressed.
            borderSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                    borderValue.text = progress.toString()
                    option.borderSize = progress
                }

                override fun onStartTrackingTouch(bar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            qualityValue.text = option.imageQuality.toString()
            qualitySeekBar.progress = option.imageQuality
            qualitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                    qualityValue.text = progress.toString()
                    option.imageQuality = progress
                }

                override fun onStartTrackingTouch(bar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }

    object CombineDialogs {
        fun showOptionsDialog(activity: Activity, callback: (CombineOption) -> Unit) {
            val dialogView = activity.layoutInflater.inflate(2131492904, null)
            val panel = CombineOptionsPanel(activity, dialogView)
            val formatSpinner = dialogView.findViewById<Spinner>(2131296666)
            val extraSection =
                dialogView.findViewById<View>(2131296938)
            // Preselects the saved stitchImageType. The returned array is what
            // SpinnerClickListener later uses to map the spinner selection back to an index.
            val formats =
                FormatSpinner.setupFormatSpinner(
                    activity,
                    formatSpinner,
                    ScreenshotSettings.stitchImageType.value,
                    extraSection
                )

            // The dialog cannot be cancelled with the back button. The negative button closes it
            // without calling callback, and only the positive button reaches SpinnerClickListener.
            AlertDialog.Builder(activity)
                .setTitle(2131886221)
                .setView(dialogView)
                .setNegativeButton(2131886190, null)
                .setPositiveButton(
                    2131886586,
                    SpinnerClickListener(formatSpinner, formats, panel, callback)
                )
                .setCancelable(false)
                .show()
        }

        fun startCombine(
            activity: Activity,
            helper: ActivityDelegate,
            imagePaths: ArrayList<String>,
            combineOption: CombineOption
        ) {
            // begin() runs before helper.dialog is read. If dialog is null, the task receives a
            // null progress TextView.
            helper.begin()
            val dialogView = helper.dialog
            val progressText: TextView? =
                dialogView?.findViewById(2131296708)
            val worker = StitchImagesTask(activity, imagePaths, combineOption, progressText)
            val task = AsyncAction(worker)
            // Success goes to CombineResultHandler with the input paths, errors go to an
            // ActionHandler on the activity, and completion goes to an ActionHandler on helper.
            // The task holds the activity only weakly.
            task.onSuccess = CombineResultHandler(activity, imagePaths)
            task.onError = ActionHandler(activity, 0) as (Throwable) -> Unit
            task.onComplete = ActionHandler(helper, 1) as (CombineResult) -> Unit
            task.activityRef = WeakReference(activity)
            AsyncAction.launch(task)
        }
    }

    // Places the items of one row (or column) scaled to a common height (or width)
    // and returns the offset just past that row.
    fun layoutItems(
        dst: ArrayList<Rect>,
        range: ArrayList<Int>,
        sizes: ArrayList<Pair<Int, Int>>,
        finalSize: Int,
        gapSize: Int,
        fillSize: Int,
        isHorizontal: Boolean,
        clampToLongSide: Boolean,
        longSide: Int
    ): Int {
        // Sums each item's ratio along the row axis: width/height for horizontal rows and
        // height/width for vertical columns. Items with a zero side are skipped here and in the
        // placement loop, so they get no Rect.
        var totalRatio = 0.0
        for (i in range) {
            val size = sizes[i]
            val w = size.first
            val h = size.second
            if (w != 0 && h != 0) {
                if (isHorizontal) {
                    totalRatio += w.toDouble() / h
                } else {
                    totalRatio += h.toDouble() / w
                }
            }
        }
        // An empty range or all zero-sized items adds nothing and returns the offset unchanged.
        if (totalRatio <= 0.0) {
            return fillSize
        }
        // The shared side is the space left after the gaps, divided by the ratio sum. For example,
        // 200x100 and 100x100 with finalSize 330 and gap 10 give ratio 3 and size (330-10)/3 =
        // 106.
        var size = ((finalSize - ((range.size - 1) * gapSize)) / totalRatio).toInt()
        // For example, with longSide 400 a computed size of 700 exceeds 600, so it becomes 400.
        if (clampToLongSide && size > longSide * 1.5) {
            size = longSide
        }
        // Placement starts one gap in from the edge. In the example the rects span 10..222 and
        // 232..338.
        var itemLeft = gapSize
        for (i in range) {
            val size2 = sizes[i]
            val w = size2.first
            val h = size2.second
            if (w != 0 && h != 0) {
                val ratio = if (isHorizontal) w.toDouble() / h else h.toDouble() / w
                val scaled = (size * ratio).toInt()
                if (isHorizontal) {
                    // In a horizontal row, fillSize is the top edge and size the shared height.
                    // The vertical branch swaps the axes, so fillSize becomes the left edge.
                    dst.add(Rect(itemLeft, fillSize, itemLeft + scaled, fillSize + size))
                } else {
                    dst.add(Rect(fillSize, itemLeft, fillSize + size, itemLeft + scaled))
                }
                itemLeft += scaled + gapSize
            }
        }
        // The return value is the next row's offset. It excludes any gap between rows.
        return fillSize + size
    }
}
