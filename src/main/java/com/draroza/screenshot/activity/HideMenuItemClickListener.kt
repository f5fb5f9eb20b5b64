/*
 * On click, stores 264 in updateNoticeVersion and hides the activity's hiddenMenuItem; when that
 * item is null, nothing is hidden.
 */
package com.draroza.screenshot.activity

import android.content.DialogInterface
import app.screenshot.util.ScreenshotSettings

class HideMenuItemClickListener(private val activity: MainActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ScreenshotSettings.updateNoticeVersion.set(264)
        activity.hiddenMenuItem?.setVisible(false)
    }
}
