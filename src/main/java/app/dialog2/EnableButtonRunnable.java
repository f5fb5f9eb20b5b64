/*
 * Runs when a countdown dialog's delay ends and unlocks its OK button with a new text color, but
 * only while the dialog is still showing, so a closed dialog's button is left alone.
 */
package app.dialog2;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public final class EnableButtonRunnable implements Runnable {

    public final AlertDialog dialog;

    public final Button button;

    public EnableButtonRunnable(AlertDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public final void run() {
        if (dialog.isShowing()) {
            button.setTextColor(0xFF478290);
            button.setEnabled(true);
        }
    }
}
