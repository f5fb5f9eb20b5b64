/*
 * Acts as a dialog button listener whose action is fixed by the which value given at construction,
 * not by the clicked button index, and target is cast to whatever type each case needs. The cases
 * copy a video file path or a text view's text to the clipboard, open the text recognition script
 * chooser, save a drawing, or restore purchases through a billing manager created on demand. Any
 * other value turns off the stitch screen's premium flag and refreshes its list.
 */
package app.viewer

import android.content.DialogInterface
import android.widget.TextView
import app.billing.BillingManager
import app.capture2.TextRecognizerHelper as ClipboardHelper
import app.dialog2.DialogHelper
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils
import app.settings.ChoiceHandler
import app.support.ToastUtils
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.DrawingActivity
import com.draroza.screenshot.activity.MainActivity
import com.draroza.screenshot.activity.StitchActivity

class DialogClickListener(
    private val target: Any,
    private val which: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(p1: DialogInterface?, p2: Int) {
        when (which) {
        0 -> {
            ScreenshotUtils.copyToClipboard((target as VideoInfoDialog).file.absolutePath)
            ToastUtils.showToastResource(R.string.copied, false)
            return
        }
        1 -> {
            val helper = target as ClipboardHelper
            val scripts = arrayOf(
                "Latin(English, Spanish,..)",
                "Chinese",
                "Devanagari(Hindi, Marathi,..)",
                "Japanese",
                "Korean",
            )
            val selected = ScreenshotSettings.textRecognizerScript.get()
            val context = helper.context
            val title = context.getString(R.string.script_recognition_title)
            // The stored script setting is handed over as the preselected entry for this array,
            // and ChoiceHandler(1) receives the user's choice.
            DialogHelper.showSingleChoiceDialog(context, title, scripts, selected, ChoiceHandler(1))
            return
        }
        2 -> {
            (target as DrawingActivity).saveImageToPath(null)
            return
        }
        3 -> {
            val activity = target as MainActivity
            // The billing manager is created on first use and kept on the activity, so later
            // clicks reuse it.
            if (activity.billingManager == null) {
                activity.billingManager = BillingManager(activity)
            }
            activity.billingManager!!.queryPurchases(true)
            ScreenshotUtils.logAnalyticsEvent(activity, "setting_remove_ads_restore")
            return
        }
        4 -> {
            val tv = target as TextView
            // Pairs of newlines collapse to one, scanning left to right, so "a\n\n\nb" becomes
            // "a\n\nb".
            val s = tv.text.toString().replace("\n\n", "\n")
            ScreenshotUtils.copyToClipboard(s)
            ToastUtils.showToastResource(R.string.copied, false)
            return
        }
        }
        val activity = target as StitchActivity
        activity.premium = false
        activity.adapter.recycleBitmaps()
        activity.adapter.notifyDataSetChanged()
    }
}
