/*
 * Drives the backup screen through a backup, a restore and a relaunch, using a database file in a
 * temporary folder. The screen gets the database path from the "path" extra. Each button starts a
 * document picker, and the test answers it with receiveResult and a file Uri, as the user's pick
 * would. After the restore, a dialog's positive button leads to a relaunch whose intent must carry
 * both task flags.
 */
package com.draroza.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)
public class BackupDataTest {

    /**
     * JUnit creates and deletes this folder around each test, so the database and backup files
     * never outlive it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backupCopiesTheDatabaseAndRestoreWritesItBack() throws Exception {
        File db = folder.newFile("app.db");
        // The two contents, CURRENT here and SAVED later, differ so each check shows which way a
        // copy went.
        Files.write(db.toPath(), "CURRENT".getBytes(StandardCharsets.UTF_8));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BackupDataActivity.class).putExtra("path", db.getPath());
        BackupDataActivity activity = Robolectric.buildActivity(BackupDataActivity.class, start).setup().get();

        activity.findViewById(R.id.backup_button).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File backup = folder.newFile("backup.db");
        // Replying with RESULT_OK and a file Uri hands the backup target to the screen, which
        // copies the database into it.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertEquals("CURRENT", new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
        // A dialog is left showing once the backup has been written.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Overwriting the backup means SAVED can reach the database only through a restore.
        Files.write(backup.toPath(), "SAVED".getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.restore_button).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the restore confirmation posted before the database file is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SAVED", new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the second confirmation lets the screen start its relaunch intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        // Masking with both flags checks that each one is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                relaunch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
