package app.dialog2;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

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
        com.jaredrummler.android.colorpicker.d_2.j_2 builder = new com.jaredrummler.android.colorpicker.d_2.j_2();
        builder.a = 2131886253;
        builder.b = 1;
        builder.c = com.jaredrummler.android.colorpicker.d_2.E;
        builder.d = -16777216;
        builder.e = false;
        builder.f = true;
        builder.g = true;
        builder.h = true;
        builder.i = 1;
        builder.b = 1;
        com.jaredrummler.android.colorpicker.d_2 colorPickerDialog = builder.a();
        // This listener dismisses the palette dialog and reports the picked color as positive.
        ColorSelectedListener listener = new ColorSelectedListener(dialog, callback);
        colorPickerDialog.c = listener;
        // The cast holds only because createColorDialog attaches this listener when the context is
        // a FragmentActivity. Any other caller must keep that rule.
        colorPickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "color_picker_dialog");
    }
}
