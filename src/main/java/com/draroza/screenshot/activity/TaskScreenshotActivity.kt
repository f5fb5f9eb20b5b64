/*
 * Takes a screenshot when launched from a hardware shortcut or an assist action, optionally asking
 * first in a confirmation dialog that closes itself after a countdown. onCreate either captures at
 * once or shows the dialog, whose capture button calls takeScreenshot. takeScreenshot saves a
 * bitmap already placed in the companion field, or else requests a new capture, and then finishes.
 * The companion bitmap must be set before launch and is cleared when the activity is destroyed.
 */
package com.draroza.screenshot.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.draroza.screenshot.R

import core.common.base.dialog.DialogUtils
import core.common.base.helper.CaptureHelper
import core.common.screenshot.Settings
import core.common.screenshot.capture.CaptureDispatcher
import core.common.screenshot.capture.CaptureRequest
import core.common.screenshot.capture.SaveScreenshotTask
import core.common.screenshot.capture.TriggerType

class TaskScreenshotActivity : AppCompatActivity() {

    /**
     * Passing zero for both animations removes the exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The delay only matters when no bitmap is waiting; it is then put on the new capture request.
     */
    fun takeScreenshot(delay: Int) {
        val bitmap = screenshot
        // ACTION_ASSIST or an "isAssist" extra marks an assist trigger, and every other launch
        // counts as power.
        val triggerType: TriggerType =
            if (intent.action == Intent.ACTION_ASSIST || intent.getBooleanExtra("isAssist", false)) {
                TriggerType.ASSIST
            } else {
                TriggerType.POWER
            }

        // A prepared bitmap is saved directly; otherwise tryDirectCapture is attempted, and only
        // if it returns false does the dispatcher take the request.
        if (bitmap != null) {
            val screenshotTask = SaveScreenshotTask(this, CaptureRequest(triggerType), bitmap)
            screenshotTask.execute(null)
            CaptureHelper.showResult(this)
        } else {
            val request = CaptureRequest(triggerType)
            request.delay = delay
            if (!CaptureHelper.tryDirectCapture(this, request)) {
                CaptureDispatcher.of(this)
                    .dispatch(request)
            }
        }
        // Both branches end here, so the activity closes right after handing off the capture.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shouldConfirm = intent.getBooleanExtra("showConfirm", false) ||
            Settings.showConfirmWhenHardwareShortcut.getValue()
        val delay = 500
        if (!shouldConfirm) {
            // Assist launches wait 2000 ms before capture instead of 500.
            takeScreenshot(
                if (intent.action == Intent.ACTION_ASSIST) {
                    2000
                } else {
                    delay
                }
            )
        } else {
            // Seconds before the confirmation dialog closes by itself.
            val triggerTime = 15
            // The first label reads "(15)", and each tick lowers count by one.
            var count = triggerTime
            val handler = Handler()
            val alertDialog = try {
                val onClickListener = DialogInterface.OnClickListener { _, _ -> takeScreenshot(500) }
                DialogUtils.showConfirmDialog(
                    this,
                    getString(R.string.app_name),
                    getString(R.string.home_button_power_button_confirm),
                    null,
                    onClickListener
                )
            } catch (e: Exception) {
                // If the dialog cannot be shown, the screenshot is taken at once without
                // confirmation.
                takeScreenshot(500)
                return
            }
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).text = getString(R.string.cancel) + "(" + count + ")"
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.capture)
            // Counts down on the cancel button once a second and closes the dialog at zero.
            val tick = object : Runnable {
                override fun run() {
                    // For example, after one second the label shows 14, and on the fifteenth tick
                    // count reaches 0 and the dialog is dismissed.
                    count--
                    if (count == 0) {
                        try {
                            alertDialog.dismiss()
                        } catch (_: Exception) {
                            // When dismissing fails, the activity is finished here instead.
                            if (!isFinishing) {
                                finish()
                            }
                        }
                        return
                    }
                    var text = getString(R.string.cancel)
                    text += "($count)"
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).text = text
                    handler.postDelayed(this, 1000)
                }
            }
            // Any dismissal removes the pending tick so it never updates a closed dialog.
            alertDialog.setOnDismissListener { _ ->
                handler.removeCallbacks(tick)

                finish()
            }
            handler.postDelayed(tick, 1000)
        }
    }

    override fun onDestroy() {
        // Clearing the shared bitmap keeps a later launch from saving this one again.
        screenshot = null
        super.onDestroy()
    }

    companion object {
        @JvmField
        var screenshot: Bitmap? = null
    }
}
