package com.draroza.editor.ui

import app.dialog2.DialogHelper

/**
 * Colour picked for the stamp style dialog: the text colour, or with outline the outline colour.
 * It shows on its swatch and in the preview; ColorPickConfirmListener stores it on confirm.
 */
class SwatchColorCallback(
    private val panel: StampPickerFragment.ColorSwatchPanel,
    private val outline: Boolean,
) : DialogHelper.ColorCallback {
    override fun onColorSelected(color: Int, positive: Boolean) {
        if (!positive) return
        if (outline) {
            panel.outlineColor = color
            panel.outlineSwatch.setBackgroundColor(color)
        } else {
            panel.color = color
            panel.colorSwatch.setBackgroundColor(color)
        }
        panel.updatePreview()
    }
}
