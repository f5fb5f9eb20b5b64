/*
 * Collects the settings for a one-field text prompt in public fields, then show() builds,
 * configures and displays the dialog. The OK and Cancel buttons are created with null listeners
 * and replaced after show(), because getButton returns them only once the dialog is shown.
 * InputConfirmClickListener reads allowEmpty and the two callbacks from this builder when OK is
 * tapped, so changes to them after show() still apply.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.draroza.screenshot.R;
import util.CloseableUtils;
import concurrent.task.CommonExecutors;

public final class InputDialogBuilder {

    public final Context context;
    public String title;
    public String message;
    public String prefillText;
    public boolean allowEmpty = false;
    public DialogTextCallback dialogCallback;
    public TextCallback textCallback;
    public String hint;
    /**
     * A value of 0 or less leaves the field's own line limit in place; maxLength below follows the
     * same rule.
     */
    public int maxLines;
    public int maxLength;


    public InputDialogBuilder(Context context) {
        this.context = context;
    }

    public final void setTitleRes(int titleRes) {
        title = context.getString(titleRes);
    }

    public final void show() {
        Context builderContext = this.context;
        LayoutInflater inflater = LayoutInflater.from(builderContext);
        View form = inflater.inflate(R.layout.dialog_edittext, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(builderContext)
                .setView(form)
                .setPositiveButton(R.string.button_ok, null)
                .setNegativeButton(R.string.button_cancel, null);
        if (CloseableUtils.hasText(title)) {
            builder.setTitle(this.title);
        }
        if (CloseableUtils.hasText(message)) {
            builder.setMessage(message);
        }
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes();
        // Moves the dialog to the top of the screen instead of the default centered position.
        dialog.getWindow().setGravity(Gravity.TOP);
        EditText editText = form.findViewById(R.id.text);
        if (CloseableUtils.hasText(prefillText)) {
            editText.setText(prefillText);
        }

        // Example: a hint of "  " is skipped, while " Name" is set as given.
        if (!InputDialogBuilder.isNullOrWhiteSpace(this.hint)) {
            editText.setHint(this.hint);
        }
        if (this.maxLines > 0) {
            editText.setMaxLines(this.maxLines);
            // maxLines 1 also switches the field to single-line mode; a value of 3 allows up to
            // three visible lines.
            editText.setSingleLine(this.maxLines == 1);
        }

        if (this.maxLength > 0) {
            // Replaces any filters from the layout with just the length limit; with maxLength 20,
            // input stops at 20 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        dialog.setCanceledOnTouchOutside(true);
        // Queued before show() with a 200 ms delay; the runnable receives both the dialog and the
        // field.
        CommonExecutors.postDelayedOnMain(
                new ShowKeyboardRunnable(dialog, editText), 200L);

        editText.requestFocus();

        dialog.show();

        // Replacing the click listener on the shown button bypasses AlertDialog's automatic
        // dismissal, so InputConfirmClickListener decides when the dialog closes.
        Button buttonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View.OnClickListener dialogTextCallback = new InputConfirmClickListener(InputDialogBuilder.this, editText, dialog);
        buttonOk.setOnClickListener(dialogTextCallback);

        Button buttonCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonCancel.setOnClickListener(new CancelClickListener(dialog));

    }

    /**
     * Whitespace is judged per character with Character.isWhitespace: null, "" and "  " give true,
     * and " a" gives false.
     */
    private static boolean isNullOrWhiteSpace(String s) {
        if (s == null) {
            return true;
        }
        int length = s.length();
        if (length == 0) {
            return true;
        }

        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public interface DialogTextCallback {
        void onDialogTextConfirmed(Dialog dialog, String text);
    }

    public interface TextCallback {
        void onTextConfirmed(String text);
    }

}
