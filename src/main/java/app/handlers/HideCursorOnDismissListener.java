/*
 * Dismiss listener that hides the text cursor of the EditText it was built with once the dialog
 * closes; it changes nothing else about the field.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

public final class HideCursorOnDismissListener implements DialogInterface.OnDismissListener {
    public final EditText editText;

    public HideCursorOnDismissListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.editText.setCursorVisible(false);
    }
}
