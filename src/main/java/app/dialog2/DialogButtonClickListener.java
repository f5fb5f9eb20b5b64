/*
 * Click handler for a button inside a custom dialog layout; the countdown dialog uses it for its
 * OK button.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogButtonClickListener implements View.OnClickListener {

    public final DialogInterface.OnClickListener listener;
    public final AlertDialog dialog;

    public DialogButtonClickListener(DialogInterface.OnClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        DialogInterface.OnClickListener listener = this.listener;
        if (listener != null) {
            // Passes 0 as the button id. With a listener, the dialog stays open unless that
            // listener closes it; without one, the tap just dismisses it.
            listener.onClick(dialog, 0);
        } else {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
