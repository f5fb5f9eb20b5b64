package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.menu.BaseTestApplication;
import app.screenshot.util.ScreenshotSettings;
import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseTestApplication.class)
public class ManageFolderActivityTest {

    private static ManageFolderActivity start() {
        return Robolectric.buildActivity(ManageFolderActivity.class).setup().get();
    }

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
        assertTrue(!dialog.isShowing());
        assertTrue(ScreenshotSettings.getDirectoryList().contains("Trips"));

        RecyclerView list = activity.findViewById(R.id.ordered_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        int row = activity.folderList.indexOf("Trips");
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertEquals("Trips", ScreenshotSettings.directoryName.getValue());
    }

    /** Names with characters a folder can't have, or names already listed, are refused. */
    @Test
    public void badOrDuplicateNamesAreRefused() {
        ManageFolderActivity activity = start();
        AlertDialog dialog = typeName(activity, "a/b");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.toast_folder_invalid_chars), ShadowToast.getTextOfLatestToast());

        String current = ScreenshotSettings.directoryName.getValue();
        typeName(activity, current);
        assertEquals(activity.getString(R.string.toast_folder_name_exists), ShadowToast.getTextOfLatestToast());
    }

    /** The tree picked in the system picker becomes the save location. */
    @Test
    public void pickedTreeBecomesTheSaveLocation() {
        ManageFolderActivity activity = start();
        activity.findViewById(R.id.save_path_view).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), ScreenshotSettings.safSavePath.getValue());
    }
}
