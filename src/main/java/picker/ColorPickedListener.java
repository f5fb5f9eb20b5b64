package picker;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * Receives the colour picked in the colour picker dialog; closing it without a pick reports
 * nothing.
 */
public interface ColorPickedListener extends ColorPickerDialogListener {

    void onColorPicked(int color);

    @Override
    default void onColorSelected(int dialogId, int color) {
        onColorPicked(color);
    }

    @Override
    default void onDialogDismissed(int dialogId) {
    }
}
