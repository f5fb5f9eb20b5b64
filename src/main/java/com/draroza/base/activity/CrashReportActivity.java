/*
 * Shows a blocking dialog after a crash, taking the cause and stack trace from the launching
 * intent and falling back to the text of a file whose path the intent also carries. Cancelling
 * closes the activity and starts the configured restart activity if one is set. Reporting shows a
 * progress dialog and passes cause, trace and that dialog to the feedback sender. With no trace
 * from either source, a toast appears and the activity finishes.
 */
package com.draroza.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import common.CrashHandler;
import common.FeedbackSender;
import log.Logger;
import app.dialog2.DialogHelper;
import listeners.ReportResultCallback;
import app.menu.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public class CrashReportActivity extends BaseActivity {
    public static final int DEFAULT_FLAGS;
    public String cause;
    public String trace;

    static {
        DEFAULT_FLAGS = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CrashHandler.crashHandlingEnabled = false;
        Intent intent = getIntent();
        this.cause = intent.getStringExtra("cause");
        this.trace = intent.getStringExtra("trace");
        // The intent must carry "file_path"; a missing extra makes the File constructor throw
        // NullPointerException.
        File file = new File(intent.getStringExtra("file_path"));
        String content = null;
        // The trace file is only used when no trace was passed in the intent
        if (file.exists()) {
            Scanner scanner = null;
            try {
                String lineSeparator = System.getProperty("line.separator");
                // Sizes the builder from the file length in bytes as a starting capacity only, so
                // a 2,048-byte file starts with room for 2,048 chars.
                StringBuilder stringBuilder = new StringBuilder((int) file.length());
                scanner = new Scanner(file);
                while (scanner.hasNextLine()) {
                    stringBuilder.append(scanner.nextLine());
                    // Lines are rejoined with the platform separator, so the text ends with a
                    // separator even after the last line.
                    stringBuilder.append(lineSeparator);
                }
                content = stringBuilder.toString();
            }
            catch (IOException iOException) {
                // On a read failure content stays null, so only the intent's trace can be shown.
                Logger.logException(iOException);
            }
            finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        }
        if (content != null && this.trace == null) {
            this.trace = content;
        }
        if (this.trace != null) {
            // Not cancelable, so the user must pick one of the two buttons to leave it.
            new AlertDialog.Builder(this).setTitle("Crash Occurred !! sorry!!").setMessage(this.trace).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    CrashReportActivity.this.finish();
                    // When no restart class is set, the activity only finishes.
                    Class clazz = CrashHandler.restartActivityClass;
                    if (clazz != null) {
                        CrashReportActivity.this.startActivity(new Intent(CrashReportActivity.this.activity, clazz));
                    }
                }
            }).setPositiveButton("Report crash", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    AlertDialog progressDialog = DialogHelper.showProgress(CrashReportActivity.this.activity, null, 30);
                    // Sends the crash report; the callback dismisses the progress dialog
                    FeedbackSender.Holder.INSTANCE.sendReport(6, "CRASH", CrashReportActivity.this.cause, CrashReportActivity.this.trace, new ReportResultCallback(CrashReportActivity.this, progressDialog, 0));
                }
            }).setCancelable(false).show();
            // Returns so the toast and finish below run only when there is no trace to show.
            return;
        }
        Toast.makeText(this, "CrashReportActivity Unknown error!", Toast.LENGTH_LONG).show();
        this.finish();
    }
}
