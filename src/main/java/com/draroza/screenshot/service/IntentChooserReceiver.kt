/*
 * Records which app the user picked in a share chooser. The flattened component name is stored
 * separately for video and image shares.
 */
package com.draroza.screenshot.service

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.screenshot.util.ScreenshotSettings

class IntentChooserReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // Without a chosen component the broadcast is ignored. A missing isVideo extra counts as an
    // image share.
    val componentName = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
      ?: return

    if (intent.getBooleanExtra("isVideo", false)) {
      ScreenshotSettings.recentShareVideoIntent.set(componentName.flattenToString())
    } else {
      ScreenshotSettings.recentShareImageIntent.set(componentName.flattenToString())
    }
  }
}
