/*
 * Cancel handler for the palette dialog: it closes the dialog, then reports color 0 with positive
 * false so the callback can tell a cancel from a pick.
 */
package app.dialog2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final DialogHelper.ColorCallback callback;

    public DismissClickListener(AlertDialog dialog, DialogHelper.ColorCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        callback.onColorSelected(0, false);
    }
}
