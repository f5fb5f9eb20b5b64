/*
 * Restores the app database from a content Uri when the dialog is confirmed. It closes the shared
 * database, streams the Uri's bytes over the database file, then shows a non-cancelable alert
 * whose button relaunches the app through RelaunchAppListener. Any exception, including a Uri that
 * cannot be opened for reading, ends in an error toast and a log entry.
 */
package app.handlers;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.dialog2.DialogHelper;
import app.menu.SharedRegistry;
import app.support.ToastUtils;
import com.draroza.base.activity.BackupDataActivity;
import log.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class RestoreFromUriListener implements DialogInterface.OnClickListener {
    public final BackupDataActivity activity;
    public final Uri uri;

    public RestoreFromUriListener(BackupDataActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = this.uri;
        BackupDataActivity activity = this.activity;
        try {
            // Close the database before its file is overwritten
            SharedRegistry.getInstance().getWritableDatabase().close();
            File file = new File(activity.databasePath);
            ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            FileInputStream input = new FileInputStream(fileDescriptor);
            // FileOutputStream truncates the existing database file, so afterwards the file holds
            // only the bytes read from the Uri.
            FileOutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[16384];
            while (true) {
                // Copies in 16384-byte chunks until read returns -1 at end of stream; a 40000-byte
                // file takes reads of 16384, 16384 and 7232 bytes.
                int read = input.read(buffer, 0, 16384);
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            input.close();
            output.close();
            descriptor.close();
            DialogHelper.showAlertDialog(activity.activity, 2131886687, new RelaunchAppListener(activity)).setCancelable(false);
        } catch (Exception e) {
            ToastUtils.showToastResource(2131886334, false);
            Logger.logException(e);
        }
    }
}
