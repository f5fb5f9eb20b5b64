/*
 * Sets the neverAgainXioamiGuide setting to true, whichever dialog button was pressed.
 */
package com.draroza.screenshot.activity

import android.content.DialogInterface
import app.screenshot.util.ScreenshotSettings

class ConfirmClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ScreenshotSettings.neverAgainXioamiGuide.set(true)
    }
}
