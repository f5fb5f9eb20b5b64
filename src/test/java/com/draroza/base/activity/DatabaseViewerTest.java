/*
 * Seeds the app's shared database with two media_meta rows, opens the database viewer and walks
 * its table picker, its row list and its long-press delete. The table dialog must list media_meta
 * once. Picking it loads the rows into tableAdapter, which the test waits for. A confirmed long
 * press then removes the first row, both on screen and in the database.
 */
package com.draroza.base.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.menu.SharedRegistry;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DatabaseViewerTest {

    @Test
    public void eachTableIsListedOnceAndALongPressDeletesARow() throws Exception {
        // AppUtils and SharedRegistry keep what an earlier test's application gave them; this
        // test's own opens the app's database, as in a new process.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        // Clearing the cached instances makes getInstance open the database for this test's
        // application instead of reusing one from an earlier test.
        SharedRegistry.Holder.INSTANCE.instances.clear();
        SQLiteDatabase db = SharedRegistry.getInstance().getWritableDatabase();
        // Emptying the table first makes the row count exactly the two inserted below.
        db.execSQL("DELETE FROM media_meta");
        db.execSQL("INSERT INTO media_meta (id) VALUES ('content://media/1'), ('content://media/2')");

        DatabaseViewerActivity activity = Robolectric.buildActivity(DatabaseViewerActivity.class).setup().get();
        AlertDialog tables = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter names = tables.getListView().getAdapter();
        assertEquals(1, names.getCount());
        assertEquals("media_meta", names.getItem(0));
        // Picking item 0 opens media_meta; the adapter is set later, so the test polls until it
        // exists.
        tables.getListView().performItemClick(null, 0, 0);
        waitFor(() -> activity.tableAdapter != null);

        assertEquals(2, activity.tableAdapter.contentLayout.getChildCount());
        // The subtitle counts the loaded rows: two rows read as "2 items".
        assertEquals("2 items", activity.getSupportActionBar().getSubtitle());

        // The long press only asks for confirmation; the delete happens after the positive button
        // and an idle main looper.
        assertTrue(activity.tableAdapter.headerLayout.getChildAt(0).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.tableAdapter.contentLayout.getChildCount());
        try (Cursor left = db.rawQuery("SELECT id FROM media_meta", null)) {
            assertTrue(left.moveToFirst());
            assertEquals("content://media/2", left.getString(0));
            assertEquals(1, left.getCount());
        }
    }
}
