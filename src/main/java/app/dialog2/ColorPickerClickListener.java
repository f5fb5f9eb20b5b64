/*
 * From the palette dialog's picker button, opens the library's ColorPickerDialog with presets,
 * custom colors and shades allowed and no alpha slider. The palette dialog and the color callback
 * go to a ColorSelectedListener, which closes the palette and reports the chosen color.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

public final class ColorPickerClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final DialogHelper.ColorCallback callback;
    public final Context context;

    public ColorPickerClickListener(AlertDialog dialog, DialogHelper.ColorCallback callback, Context context) {
        this.dialog = dialog;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
        builder.setDialogTitle(2131886253);
        builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
        builder.setPresets(ColorPickerDialog.MATERIAL_COLORS);
        builder.setColor(-16777216);
        builder.setShowAlphaSlider(false);
        builder.setAllowPresets(true);
        builder.setAllowCustom(true);
        builder.setShowColorShades(true);
        builder.setColorShape(1);
        builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
        ColorPickerDialog colorPickerDialog = builder.create();
        ColorSelectedListener listener = new ColorSelectedListener(dialog, callback);
        colorPickerDialog.setColorPickerDialogListener(listener);
        // The cast needs a FragmentActivity context; createColorDialog attaches this listener only
        // when the context is one.
        colorPickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "color_picker_dialog");
    }
}
