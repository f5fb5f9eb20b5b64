/*
 * Decides how a screenshot is taken when the activity opens, then finishes with no exit animation.
 * onCreate either shows a confirmation dialog with a fifteen-second countdown or calls
 * finishWithDelay at once. finishWithDelay saves the static pendingBitmap through SaveImageTask
 * when one is present. Otherwise it starts a capture with the given delay and falls back to
 * CaptureManager scheduling. The capture method is ASSIST for assist launches and POWER otherwise.
 */
package com.draroza.screenshot.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import app.util.AppUtils as AppContextHelper
import app.capture.CaptureManager
import app.capture.CaptureMethod
import app.capture.CaptureSettings
import app.capture.SaveImageTask
import com.draroza.screenshot.R
import androidx.appcompat.app.AppCompatActivity as ActivityContext
import app.dialog2.DialogHelper
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils

class AssistScreenshotActivity : ActivityContext() {
    /**
     * Passing 0 for both animations removes the transition when the activity closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContextHelper.initAppContext(this)

        // The dialog appears when the showConfirm extra is true or the
        // showConfirmWhenHardwareShortcut setting is on.
        if ((intent.getBooleanExtra("showConfirm", false) ||
                    ScreenshotSettings.showConfirmWhenHardwareShortcut.get())
        ) {
            val handler = Handler()
            // Seconds left on the countdown, so the negative button reads the ok string followed
            // by (15), then (14), and so on.
            var counter = 15
            val dialog: AlertDialog = try {
                DialogHelper.showConfirmDialog(
                    this,
                    getString(R.string.app_name),
                    getString(R.string.capture_confirm_description),
                    null,
                    DialogClickAction(this, 0)
                )
            } catch (e: Exception) {
                // If the dialog cannot be shown, the capture goes ahead after 500 ms with no
                // confirmation.
                finishWithDelay(500)
                return
            }

            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            val negativeButtonText: kotlin.String =
                getString(R.string.ok) + "(" + counter + ")"
            negativeButton.setText(negativeButtonText)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setText(2131886192)

            // Counts the negative button down once a second and dismisses the dialog at zero
            val countdownTask: Runnable = object : Runnable {
                override fun run() {
                    // Starting from 15, the fifteenth tick reaches zero, dismisses the dialog and
                    // stops reposting the task.
                    counter--
                    if (counter == 0) {
                        try {
                            dialog.dismiss()
                        } catch (e: Exception) {
                            if (!isFinishing) finish()
                        }
                    } else {
                        getString(R.string.ok)
                        val counter1 = counter
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setText(getString(R.string.ok) + "(" + counter + ")")
                        handler.postDelayed(this, 1000)
                    }
                }
            }
            dialog.setOnDismissListener(AssistDismissListener(handler, countdownTask, this))
            handler.postDelayed(countdownTask, 1000)
            // Returning here means no capture starts from onCreate while the dialog is up.
            return
        }
        // Assist launches pass 2000 ms and all others 500 ms; this becomes the capture delay only
        // when no pendingBitmap exists.
        finishWithDelay(
            if (intent.action == Intent.ACTION_ASSIST) {
                2000
            } else {
                500
            }
        )
    }

    override fun onDestroy() {
        // Clearing the static slot stops a later launch from saving this bitmap again.
        pendingBitmap = null
        super.onDestroy()
    }

    fun finishWithDelay(delayed: Int) {
        val bitmap = pendingBitmap
        val method: CaptureMethod
        val isAssist = (intent.action == Intent.ACTION_ASSIST || intent.getBooleanExtra(
            "isAssist", false
        ))
        if (isAssist) {
            method = CaptureMethod.ASSIST
        } else {
            method = CaptureMethod.POWER
        }

        // A bitmap that is already waiting is saved directly and the device vibrates; the delay
        // argument goes unused here.
        if (bitmap != null) {
            val task = SaveImageTask(
                this, CaptureSettings(method), bitmap, null
            )
            task.execute(null)
            ScreenshotUtils.vibrate2(this)
        } else {
            val settings = CaptureSettings(method)
            settings.delayMs = delayed
            val exec = ScreenshotUtils.startCaptureOnce(this, settings)
            // When the immediate start returns false, the same settings, delay included, are
            // handed to CaptureManager.
            if (!exec) {
                CaptureManager.getInstance(this).scheduleCapture(settings)
            }
        }
        finish()
    }

    companion object {
        @JvmField
        var pendingBitmap: Bitmap? = null
    }
}
