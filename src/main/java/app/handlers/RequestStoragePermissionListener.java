/*
 * On any dialog click, it hands the backup activity and the value 101 to
 * PermissionUtils.openAppSettings; which button was pressed makes no difference.
 */
package app.handlers;

import android.content.DialogInterface;

import com.draroza.base.activity.BackupDataActivity;
import permissions.PermissionUtils;

public final class RequestStoragePermissionListener implements DialogInterface.OnClickListener {
    public final BackupDataActivity activity;

    public RequestStoragePermissionListener(BackupDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionUtils.openAppSettings(this.activity, 101);
    }
}
