package app.handlers;

import android.content.DialogInterface;

import com.draroza.base.activity.BackupDataActivity;

import java.io.File;

public final class ConfirmBackupListener implements DialogInterface.OnClickListener {
    public final BackupDataActivity activity;
    public final File backupFile;

    public ConfirmBackupListener(BackupDataActivity activity, File backupFile) {
        this.activity = activity;
        this.backupFile = backupFile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BackupDataActivity activity = this.activity;
        // The live data file at activity.databasePath is passed first and the backup file second,
        // opposite to the restore copy.
        activity.copyBackup(new File(activity.databasePath), this.backupFile);
    }
}
