/*
 * Stores a chosen dark mode value and passes it to ThemeHelper, skipping both when it equals the
 * value given at construction.
 */
package com.draroza.screenshot.activity

import ui.ThemeHelper
import app.dialog2.ChoiceList
import app.screenshot.util.ScreenshotSettings

class SelectionChangeListener(private val previous: Int) :
    ChoiceList.ChoiceCallback {
    override fun onChoiceSelected(which: Int, value: Int, text: String) {
        if (previous != value) {
            ScreenshotSettings.darkMode.set(value)
            ThemeHelper.setNightMode(value)
        }
    }
}
