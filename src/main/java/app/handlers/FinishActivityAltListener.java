/*
 * Click listener that closes the backup activity it was built with, whichever dialog button fired
 * it; the dialog and button id are unused.
 */
package app.handlers;

import android.content.DialogInterface;

import com.draroza.base.activity.BackupDataActivity;

public final class FinishActivityAltListener implements DialogInterface.OnClickListener {
    public final BackupDataActivity activity;

    public FinishActivityAltListener(BackupDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
