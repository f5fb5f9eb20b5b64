/*
 * When the dialog is clicked, it relaunches the app's launcher activity with NEW_TASK and
 * CLEAR_TASK, which clears the current task so every screen is rebuilt. RestoreBackupListener uses
 * it after it copies a backup over the database file.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import app.menu.BaseActivity;
import com.draroza.base.activity.BackupDataActivity;

public final class RestartAppListener implements DialogInterface.OnClickListener {
    public final BackupDataActivity activity;

    public RestartAppListener(BackupDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity base = this.activity;
        Intent launchIntent = base.activity.getPackageManager().getLaunchIntentForPackage(base.activity.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        base.activity.startActivity(launchIntent);
    }
}
