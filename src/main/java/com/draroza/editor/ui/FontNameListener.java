/*
 * Receives text confirmed in an input dialog. It stores the text as the stamp user data in the
 * activity's drawing settings and reloads the stamp grid, which appends that text's stamps to the
 * built-in ones.
 */
package com.draroza.editor.ui;

import app.dialog2.InputDialogBuilder;

import com.draroza.screenshot.activity.DrawingActivity;

public final class FontNameListener implements InputDialogBuilder.TextCallback {
    public final StampPickerFragment fragment;

    public FontNameListener(StampPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextConfirmed(String text) {
        ((DrawingActivity) fragment.getActivity()).drawingSettings.stampUserData = text;
        fragment.loadStamps(text);
    }
}
