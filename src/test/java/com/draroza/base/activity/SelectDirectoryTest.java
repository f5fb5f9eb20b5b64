/*
 * Checks the folder picker's navigation, its result and how it answers a storage permission
 * result. With both storage permissions granted, the test makes a Pictures folder under the
 * browser's root and refreshes the listing. It steps into the folder and back out, then picks it
 * again and selects it through the menu. A second test starts without permissions, so there is no
 * listing until onRequestPermissionsResult with request code 1002 is called: first denied, then
 * granted on a fresh screen.
 */
package com.draroza.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import com.draroza.base.R;

@RunWith(RobolectricTestRunner.class)
public class SelectDirectoryTest {

    /**
     * The two storage permissions, passed together both to the grant and to the permission
     * results.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void pickedFolderIsReturned() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SelectDirectoryActivity activity = Robolectric.buildActivity(SelectDirectoryActivity.class).setup().get();
        File root = new File(activity.browser.rootPath);
        File pictures = new File(root, "Pictures");
        // mkdirs runs only when the folder is absent, and the assertion fails if it cannot be
        // made.
        assertTrue(pictures.isDirectory() || pictures.mkdirs());
        // Refreshing rereads the root so the new folder appears in children.
        activity.browser.current.refresh();

        // The current listing is the container's first child; after going back it is fetched again
        // rather than reused.
        ListView list = (ListView) ((FrameLayout) activity.findViewById(R.id.container)).getChildAt(0);
        // The click position is the folder's index in current.children, so the shown list must
        // follow that order.
        list.performItemClick(null, activity.browser.current.children.indexOf(pictures), 0);
        assertEquals(pictures.getAbsolutePath(), activity.browser.current.path);

        // Back goes up one level, to the root.
        activity.onBackPressed();
        assertEquals(root.getAbsolutePath(), activity.browser.current.path);
        ((ListView) ((FrameLayout) activity.findViewById(R.id.container)).getChildAt(0))
                .performItemClick(null, activity.browser.current.children.indexOf(pictures), 0);

        // Select returns RESULT_OK with the current folder in the path extra and finishes the
        // screen.
        shadowOf(activity).clickMenuItem(R.id.select);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(pictures.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionResultReachesTheScreen() {
        SelectDirectoryActivity activity = Robolectric.buildActivity(SelectDirectoryActivity.class).setup().get();
        // Without granted permissions there is no current folder yet.
        assertEquals(null, activity.browser.current);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Denied results bring up a dialog whose positive button finishes the screen.
        activity.onRequestPermissionsResult(1002, STORAGE, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        SelectDirectoryActivity second = Robolectric.buildActivity(SelectDirectoryActivity.class).setup().get();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Granted results open the browser at its root.
        second.onRequestPermissionsResult(1002, STORAGE, granted);
        assertNotNull(second.browser.current);
        assertEquals(second.browser.rootPath, second.browser.current.path);
    }
}
