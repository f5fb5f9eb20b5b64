/*
 * Handles OK in the text-input dialog. Because it replaces AlertDialog's own button handling, a
 * rejected entry keeps the dialog open.
 */
package app.dialog2;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.support.ToastUtils;
import com.draroza.screenshot.R;

public final class InputConfirmClickListener implements View.OnClickListener {

    public final InputDialogBuilder inputDialog;
    public final EditText editText;
    public final AlertDialog dialog;

    public InputConfirmClickListener(InputDialogBuilder inputDialog, EditText editText, AlertDialog dialog) {
        this.inputDialog = inputDialog;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String value = editText.getText().toString();
        // Empty text is refused with a toast unless allowEmpty is set; whitespace-only text
        // passes, since TextUtils.isEmpty checks only the length.
        if (!inputDialog.allowEmpty && TextUtils.isEmpty(value)) {
            ToastUtils.showToastResource(R.string.warn_enter_something, false);
        } else {
            // dialogCallback takes precedence and gets the dialog, so closing it is that
            // callback's job. textCallback gets only the text, so the dialog is dismissed after it
            // returns.
            if (inputDialog.dialogCallback != null) {
                inputDialog.dialogCallback.onDialogTextConfirmed(dialog, value);
            } else if (inputDialog.textCallback != null) {
                inputDialog.textCallback.onTextConfirmed(value);
                dialog.dismiss();
            } else {
                dialog.dismiss();
            }
        }
    }
}
