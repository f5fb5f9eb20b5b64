/*
 * Handles the combine dialog's positive button: it stores the chosen format index and the panel's
 * CombineOption in ScreenshotSettings, then passes that option to the callback.
 */
package app.viewer

import android.content.DialogInterface
import android.widget.Spinner
import app.viewer.ImageSaveDialog.FormatSpinner
import app.screenshot.util.ScreenshotSettings
import org.json.JSONObject

class SpinnerClickListener(
    val spinner: Spinner,
    val formats: Array<String>,
    val panel: ImageCollage.CombineOptionsPanel,
    val callback: (ImageCollage.CombineOption) -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val idx = FormatSpinner.getFormatIndex(spinner, formats)
        ScreenshotSettings.stitchImageType.value = idx

        val opt = panel.option
        try {
            val jo = JSONObject()
            // These keys and the 0/1 direction code match what CombineOptionsPanel reads back.
            jo.put("direction", if (opt.isHorizontal) 0 else 1)
            jo.put("bgColor", opt.bgColor)
            jo.put("borderSize", opt.borderSize)
            jo.put("imageQuality", opt.imageQuality)
            jo.put("isGrid", opt.isGrid)
            ScreenshotSettings.combineImagesOptions.value = jo.toString()
        } catch (e: Exception) {
        }

        // The callback runs even if building the JSON threw, and then the stored options keep
        // their old value.
        callback.invoke(opt)
    }
}
