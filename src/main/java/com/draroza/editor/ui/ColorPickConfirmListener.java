/*
 * Handles the OK button of the stamp font settings dialog. It copies the panel's working size,
 * text color and outline color into the drawing settings, then reloads the stamp grid with the
 * stored user stamp text.
 */
package com.draroza.editor.ui;

import android.content.DialogInterface;

import app.screenshot.util.ScreenshotSettings;

public final class ColorPickConfirmListener implements DialogInterface.OnClickListener {
    public final StampPickerFragment fragment;
    public final ScreenshotSettings.DrawingSettings style;
    public final StampPickerFragment.ColorSwatchPanel picker;

    public ColorPickConfirmListener(StampPickerFragment fragment,
            ScreenshotSettings.DrawingSettings style,
            StampPickerFragment.ColorSwatchPanel picker) {
        this.fragment = fragment;
        this.style = style;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        style.stampTextSize = picker.size;
        style.stampTextColor = picker.color;
        style.stampBgColor = picker.outlineColor;
        // loadStamps builds a new adapter from these settings fields, so they must be written
        // before this call.
        fragment.loadStamps(style.stampUserData);
    }
}
