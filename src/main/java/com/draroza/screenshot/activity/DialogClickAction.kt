/*
 * A dialog click listener whose action is chosen by code, with gContext cast to match it: 0
 * finishes an assist activity after 500 ms, 1 deletes the file at that path only if it exists and
 * is empty, 2 finishes a drawing activity, and others copy a file's path and toast.
 */
package com.draroza.screenshot.activity

import android.content.DialogInterface
import com.draroza.screenshot.R
import app.screenshot.util.ScreenshotUtils
import app.support.ToastUtils
import java.io.File

class DialogClickAction(private val gContext: Any, private val code: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (code) {
            0 -> {
                (gContext as AssistScreenshotActivity).finishWithDelay(500)
            }
            1 -> {
                val file = File(gContext as String)
                if (file.exists()) {
                    if (file.length() == 0L) {
                        file.delete()
                    }
                }
            }
            2 -> {
                (gContext as DrawingActivity).finish()
            }
            else -> ScreenshotUtils.copyToClipboard((gContext as File).absolutePath)
                .also {
                    ToastUtils.showToastResource(R.string.clipboard_copy, false)
                }
        }
    }
}
