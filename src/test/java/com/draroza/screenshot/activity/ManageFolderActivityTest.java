/*
 * Tests for the folder management screen, run under Robolectric and driven only through its views.
 * A folder name is typed into the add dialog and confirmed, then checked in three places: the
 * dialog's state, the toast, and the values read back from ScreenshotSettings. The save-location
 * test needs a documents provider registered under the external storage authority before the
 * activity starts. The picker's result can then be fed back, and the activity can read the picked
 * tree's display name from that provider. Each test builds its own activity.
 */
package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.DocumentsContract;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.screenshot.util.ScreenshotSettings;
import com.draroza.base.view.CommonSettingsView;
import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)

public class ManageFolderActivityTest {

    /**
     * Runs the activity through create, start and resume with setup() and returns the live
     * instance for the test to drive.
     */
    private static ManageFolderActivity start() {
        return Robolectric.buildActivity(ManageFolderActivity.class).setup().get();
    }

    /**
     * Opens the add dialog, types the name and presses OK. The dialog is returned so the caller
     * can check whether it closed (name accepted) or stayed open (name refused).
     */
    private static AlertDialog typeName(ManageFolderActivity activity, String name) {
        activity.findViewById(R.id.add_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** A folder added on the screen is listed, stored, and made current by a tap on its row. */
    @Test
    public void addedFolderIsStoredAndTappingItMakesItCurrent() {
        ManageFolderActivity activity = start();
        AlertDialog dialog = typeName(activity, "Trips");
        // A closed dialog is how an accepted name shows on screen.
        assertTrue(!dialog.isShowing());
        assertTrue(ScreenshotSettings.getDirectoryList().contains("Trips"));

        RecyclerView list = activity.findViewById(R.id.ordered_list_view);
        // The RecyclerView gets a measure and a fixed layout here so it binds its rows. Without a
        // layout pass, findViewHolderForAdapterPosition finds no holder and returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row is located through the activity's own folderList, so the test holds whatever
        // order the list keeps.
        int row = activity.folderList.indexOf("Trips");
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertEquals("Trips", ScreenshotSettings.directoryName.getValue());
    }

    /** Names with characters a folder can't have, or names already listed, are refused. */
    @Test
    public void badOrDuplicateNamesAreRefused() {
        ManageFolderActivity activity = start();
        AlertDialog dialog = typeName(activity, "a/b");
        // A refused name leaves the dialog open so the user can correct it.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.toast_folder_invalid_chars), ShadowToast.getTextOfLatestToast());

        // The current folder is always already listed, so typing its name must hit the duplicate
        // check rather than the character check.
        String current = ScreenshotSettings.directoryName.getValue();
        typeName(activity, current);
        assertEquals(activity.getString(R.string.toast_folder_name_exists), ShadowToast.getTextOfLatestToast());
    }

    /** The tree picked in the system picker becomes the save location. */
    @Test
    public void pickedTreeBecomesTheSaveLocation() {
        // External storage must read as mounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PicturesTree is registered under the authority of the tree URI below, so the activity's
        // queries on that URI are answered by it.
        Robolectric.setupContentProvider(PicturesTree.class, "com.android.externalstorage.documents");
        ManageFolderActivity activity = start();
        activity.findViewById(R.id.save_path_view).performClick();
        // The click must start the picker for a result; the intent is captured so a reply can be
        // delivered to it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures");
        // Delivers RESULT_OK with the tree URI as data, as the system picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), ScreenshotSettings.safSavePath.getValue());
        // The row shows "Pictures", the display name PicturesTree returns, not the raw URI.
        assertEquals("Pictures", activity.<CommonSettingsView>findViewById(R.id.save_path_view).getValueText());
    }

    /** The device's storage documents provider, holding the one folder the user picks. */
    public static final class PicturesTree extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        /**
         * Answers every query with a single row, whatever the URI. Each requested column is filled
         * by name, and the row keeps the order of the projection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row[i] = "primary:Pictures"; break;
                    case DocumentsContract.Document.COLUMN_DISPLAY_NAME: row[i] = "Pictures"; break;
                    case DocumentsContract.Document.COLUMN_MIME_TYPE: row[i] = DocumentsContract.Document.MIME_TYPE_DIR; break;
                    // Any other requested column, such as a size or flags column, gets 0 so the
                    // row has a value in every position.
                    default: row[i] = 0;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Every URI reports the directory type, matching the row's MIME column.
         */
        @Override public String getType(Uri uri) { return DocumentsContract.Document.MIME_TYPE_DIR; }
        /**
         * Writes are not needed by the test and do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
