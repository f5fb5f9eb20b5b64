/*
 * Hides the edit field's text cursor once its dialog is dismissed, whether by button, back or
 * outside touch.
 */
package com.draroza.base.activity;

import android.content.DialogInterface;
import android.widget.EditText;

public final class EditDismissListener implements DialogInterface.OnDismissListener {
	public final EditText input;

	public EditDismissListener(EditText input) {
		this.input = input;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		input.setCursorVisible(false);
	}
}
