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
import org.robolectric.shadows.ShadowDialog;

import app.menu.SharedRegistry;

@RunWith(RobolectricTestRunner.class)
public class DatabaseViewerTest {

    @Test
    public void tableRowsShowAndALongPressDeletesOne() throws Exception {
        SQLiteDatabase db = SharedRegistry.getInstance().getWritableDatabase();
        db.execSQL("DELETE FROM media_meta");
        db.execSQL("INSERT INTO media_meta (id) VALUES ('first'), ('second')");

        DatabaseViewerActivity activity = Robolectric.buildActivity(DatabaseViewerActivity.class).setup().get();
        AlertDialog tables = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter names = tables.getListView().getAdapter();
        int item = -1;
        for (int i = 0; i < names.getCount(); i++) {
            if ("media_meta".equals(names.getItem(i))) item = i;
        }
        tables.getListView().performItemClick(null, item, item);
        waitFor(() -> activity.tableAdapter != null);

        assertEquals("media_meta", activity.currentTable);
        assertEquals(2, activity.tableAdapter.contentLayout.getChildCount());
        assertEquals("2 items", activity.getSupportActionBar().getSubtitle());

        assertTrue(activity.tableAdapter.headerLayout.getChildAt(0).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.tableAdapter.contentLayout.getChildCount());
        try (Cursor left = db.rawQuery("SELECT id FROM media_meta", null)) {
            assertTrue(left.moveToFirst());
            assertEquals("second", left.getString(0));
            assertEquals(1, left.getCount());
        }
    }
}
