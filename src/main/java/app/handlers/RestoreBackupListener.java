/*
 * Restores the app database from a chosen backup file when the dialog is confirmed. It closes the
 * shared database, copies the file over the live database, then shows a non-cancelable alert whose
 * button restarts the app through RestartAppListener. Any failure shows an error toast and is
 * logged instead of propagating.
 */
package app.handlers;

import android.content.DialogInterface;

import app.dialog2.DialogHelper;
import app.menu.SharedRegistry;
import app.support.FileUtils;
import app.support.ToastUtils;
import com.draroza.base.activity.BackupDataActivity;
import log.Logger;

import java.io.File;

public final class RestoreBackupListener implements DialogInterface.OnClickListener {
    public final BackupDataActivity activity;
    public final File backupFile;

    public RestoreBackupListener(BackupDataActivity activity, File backupFile) {
        this.activity = activity;
        this.backupFile = backupFile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File backupFile = this.backupFile;
        BackupDataActivity activity = this.activity;
        try {
            // Close the database before its file is overwritten
            SharedRegistry.getInstance().getWritableDatabase().close();
            // The backup is the source and the live database the target, the reverse of the copy
            // in ConfirmBackupListener.
            FileUtils.copyFile(backupFile, new File(activity.databasePath));
            DialogHelper.showAlertDialog(activity.activity, 2131886687, new RestartAppListener(activity)).setCancelable(false);
        } catch (Exception e) {
            ToastUtils.showToastResource(2131886334, false);
            Logger.logException(e);
        }
    }
}
