/*
 * Applies the stamp size seek bar to a ColorSwatchPanel only when the finger is lifted, because
 * progress changes during the drag are ignored. The value label and the preview are then updated.
 */
package com.draroza.editor.ui;

import android.widget.SeekBar;

public final class ColorSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final StampPickerFragment.ColorSwatchPanel panel;

    public ColorSeekListener(StampPickerFragment.ColorSwatchPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is offset by 30, the same offset the panel removes in its setup; the range
        // 0..170 maps to sizes 30..200, so progress 50 gives size 80.
        panel.size = seekBar.getProgress() + 30;
        panel.valueText.setText(String.valueOf(panel.size));
        panel.updatePreview();
    }
}
