/*
 * When run, asks the system's input method manager to show the soft keyboard for editText, but
 * only while dialog is still showing.
 */
package app.dialog2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Opens the soft keyboard on the input field once its dialog shows.
 */
public final class ShowKeyboardRunnable implements Runnable {

    public final AlertDialog dialog;
    public final EditText editText;

    public ShowKeyboardRunnable(AlertDialog dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public final void run() {
        // A dialog dismissed before this runs gets no keyboard opened for its field.
        if (dialog.isShowing()) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
