/*
 * Finishes the shortcut-creation activity whenever its dialog is dismissed, so closing the dialog
 * by any means also closes the activity.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

public final class CreateShortcutDismissListener implements DialogInterface.OnDismissListener {

    public final CreateShortcutActivity activity;

    public CreateShortcutDismissListener(CreateShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
