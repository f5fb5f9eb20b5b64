/*
 * Backs up a SQLite database file and starts restores in one of two modes, chosen by
 * FileUtils.isScopedStorage. With scoped storage, both buttons open the system document picker.
 * onActivityResult then copies the database into the created document or confirms a restore from
 * the opened one. Otherwise the activity needs storage permissions and derives a fixed backup file
 * in an external backup folder through updateBackupPath. The buttons then copy to that file or
 * confirm a restore from it. Until updateBackupPath runs, backupPath is empty and both buttons do
 * nothing.
 */
package com.draroza.base.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.util.AppUtils;
import app.dialog2.DialogHelper;
import app.handlers.CancelActivityListener;
import app.handlers.ConfirmBackupListener;
import app.handlers.FinishActivityAltListener;
import app.handlers.FinishActivityListener;
import app.handlers.RequestStoragePermissionListener;
import app.handlers.RestoreBackupListener;
import app.handlers.RestoreFromUriListener;
import log.Logger;
import app.menu.BaseActivity;
import app.menu.SharedRegistry;
import app.support.AppInfo;
import app.support.FileUtils;
import app.support.ToastUtils;
import permissions.PermissionRequest;
import permissions.PermissionUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BackupDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Database to back up: the "path" intent extra, or SharedRegistry's writable database when
     * that extra is empty.
     */
    public String databasePath;
    /**
     * Fixed backup location; only updateBackupPath sets it, so it stays null in scoped-storage
     * mode.
     */
    public String backupPath;
    public TextView backupPathView;
    public TextView backupStatusView;

    @Override
    public final boolean interceptPermissionResult(PermissionRequest permissionRequest) {
        if (permissionRequest.activity == this) {
            if (permissionRequest.allGranted) {
                updateBackupPath();
            } else if (permissionRequest.anyDenied) {
                DialogHelper.showConfirmDialogRes(this.activity, 2131886240, new FinishActivityAltListener(this), new RequestStoragePermissionListener(this)).setCancelable(false);
            } else {
                DialogHelper.showMessageDialogRes(this.activity, 2131886240, new FinishActivityListener(this)).setCancelable(false);
            }
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            String[] permissions = PermissionUtils.PERMISSIONS;
            Context appContext = AppUtils.getAppContext();
            // Checks only the first two entries of PermissionUtils.PERMISSIONS. Any missing grant
            // stops the loop with the message dialog; reaching index 2 means both are granted.
            int index = 0;
            while (true) {
                if (index >= 2) {
                    updateBackupPath();
                    break;
                }
                if (ContextCompat.checkSelfPermission(appContext, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
                    DialogHelper.showMessageDialogRes(this.activity, 2131886240, new FinishActivityListener(this)).setCancelable(false);
                    break;
                }
                index++;
            }
        }
        // The database file is copied into the chosen document in 1 KB chunks.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            Uri data = intent.getData();
            try {
                File file = new File(this.databasePath);
                // Opened in "w" mode; try-with-resources closes both streams and then the
                // descriptor even when a read or write throws.
                try (ParcelFileDescriptor openFileDescriptor = getContentResolver().openFileDescriptor(data, "w")) {
                    FileDescriptor fileDescriptor = openFileDescriptor.getFileDescriptor();
                    try (FileInputStream fileInputStream = new FileInputStream(file);
                         FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor)) {
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = fileInputStream.read(buffer, 0, 1024);
                            // read returns -1 at end of file, which ends the copy.
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                    }
                }
                StringBuilder message = new StringBuilder(getString(2131886162));
                message.append("\n\n");
                // Looks up the document's display name for the success message. If the provider
                // returns no cursor, no row or no _display_name column, that part of the message
                // stays empty.
                Cursor query = getContentResolver().query(data, null, null, null, null, null);
                String displayName = "";
                if (query != null) {
                    if (query.moveToFirst()) {
                        int columnIndex = query.getColumnIndex("_display_name");
                        if (columnIndex >= 0) {
                            displayName = query.getString(columnIndex);
                        }
                    }
                    query.close();
                }
                message.append(displayName);
                // With setCancelable(false), back presses and outside taps can't close the dialog,
                // so its button with CancelActivityListener is the only way out.
                DialogHelper.showMessageDialog(this.activity, message.toString(), new CancelActivityListener(this)).setCancelable(false);
            } catch (Exception e) {
                // Any failure, from opening the document to the name lookup, ends in the same
                // error toast and a log entry.
                ToastUtils.showToastResource(2131886334, false);
                Logger.logError(e);
            }
        }
        // The restore asks first. Its positive button is red.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            Uri data = intent.getData();
            // RestoreFromUriListener carries the picked Uri; the negative button gets no listener.
            DialogHelper.showConfirmDialogRes(this.activity, 2131886242, null, new RestoreFromUriListener(this, data)).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        }
    }

    @Override
    public void onClick(View view) {
        // This view id starts a backup.
        if (view.getId() == 2131296395) {
            if (FileUtils.isScopedStorage()) {
                // The user creates the target document; the title extra is only a suggested name,
                // and the result returns under request code 102.
                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("application/*");
                intent.putExtra("android.intent.extra.TITLE", "backup-tasks.db");
                startActivityForResult(intent, 102);
            } else if (!TextUtils.isEmpty(this.backupPath)) {
                try {
                    // mkdir creates only the last level of the backup folder path.
                    File file = new File(FileUtils.externalDir("backup-" + AppInfo.getName(), null).getPath());
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File file2 = new File(this.backupPath);
                    // An existing backup is overwritten only after the user confirms through
                    // ConfirmBackupListener; a new one is written at once.
                    if (file2.exists()) {
                        DialogHelper.showConfirmDialogRes(this.activity, 2131886241, null, new ConfirmBackupListener(this, file2)).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                    } else {
                        copyBackup(new File(this.databasePath), file2);
                    }
                } catch (Exception e) {
                    ToastUtils.showToastResource(2131886334, false);
                    Logger.logError(e);
                }
            }
        } else if (view.getId() == 2131296964) {
            if (FileUtils.isScopedStorage()) {
                Intent intent2 = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent2.addCategory("android.intent.category.OPENABLE");
                intent2.setType("application/*");
                startActivityForResult(intent2, 103);
            } else if (!TextUtils.isEmpty(this.backupPath)) {
                File file3 = new File(this.backupPath);
                // A missing backup file only produces a message dialog with no listener.
                if (!file3.exists()) {
                    DialogHelper.showMessageDialogRes(this.activity, 2131886164, (DialogInterface.OnClickListener) null);
                } else {
                    DialogHelper.showConfirmDialogRes(this.activity, 2131886242, null, new RestoreBackupListener(this, file3)).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                }
            }
        }
    }

    /**
     * Places the database file's own name inside the backup folder. Example: "a/b/tasks.db" gives
     * "tasks.db"; with no "/", lastIndexOf returns -1 and the whole path is used. It then shows
     * the path and a status text and color, chosen by whether the file exists as a regular file.
     * Does nothing when databasePath is empty.
     */
    public final void updateBackupPath() {
        if (!TextUtils.isEmpty(this.databasePath)) {
            int lastIndexOf = this.databasePath.lastIndexOf("/");
            String fileName = this.databasePath.substring(lastIndexOf + 1);
            this.backupPath = FileUtils.externalDir("backup-" + AppInfo.getName(), fileName).getPath();
            this.backupPathView.setText(this.backupPath);
            if (new File(this.backupPath).isFile()) {
                this.backupStatusView.setText(2131886163);
                this.backupStatusView.setTextColor(-12090736);
            } else {
                this.backupStatusView.setText(2131886164);
                this.backupStatusView.setTextColor(Color.RED);
            }
        }
    }

    public final void copyBackup(File file, File file2) {
        // On success, a non-cancelable dialog finishes the activity when its button is clicked. On
        // failure, an error toast and log entry follow and the activity stays open.
        try {
            FileUtils.copyFile(file, file2);
            DialogHelper.showMessageDialogRes(this.activity, 2131886162, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    BackupDataActivity.this.finish();
                }
            }).setCancelable(false);
        } catch (Exception e) {
            ToastUtils.showToastResource(2131886334, false);
            Logger.logError(e);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Wires both buttons to onClick and resolves databasePath before any path work, because
        // updateBackupPath and both copy routes read it.
        super.onCreate(bundle);
        setContentView(2131492899);
        this.backupPathView = (TextView) findViewById(2131296905);
        this.backupStatusView = (TextView) findViewById(2131297080);
        findViewById(2131296395).setOnClickListener(this);
        findViewById(2131296964).setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.databasePath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(this.databasePath)) {
            this.databasePath = SharedRegistry.getInstance().getWritableDatabase().getPath();
        }
        // With scoped storage no fixed path is used: the path and status views are hidden and no
        // permission is requested.
        if (FileUtils.isScopedStorage()) {
            findViewById(2131296907).setVisibility(View.GONE);
            this.backupPathView.setVisibility(View.GONE);
            findViewById(2131297082).setVisibility(View.GONE);
            this.backupStatusView.setVisibility(View.GONE);
            return;
        }
        // When requestPermissions returns true, the path is shown at once. Otherwise backupPath
        // stays empty until updateBackupPath runs from a permission result or an activity result.
        if (PermissionUtils.requestPermissions(this, PermissionUtils.PERMISSIONS, 100)) {
            updateBackupPath();
        }
    }
}
