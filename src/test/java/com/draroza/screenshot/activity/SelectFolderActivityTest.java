/*
 * Tests the folder picker dialog that SelectFolderActivity shows on start, found in the fragment
 * manager under the tag "dialog". Tapping the list's last row must store that folder as the
 * current one and finish the activity. The dialog's manage button must start ManageFolderActivity.
 * Both tests idle the main looper after setup so that the dialog fragment is attached before its
 * views are looked up.
 */
package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.screenshot.util.ScreenshotSettings;
import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)

public class SelectFolderActivityTest {

    /** Tapping a folder in the picker dialog makes it current and closes the screen. */
    @Test
    public void tappedFolderBecomesCurrent() {
        SelectFolderActivity activity = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        // Runs the work still queued on the main looper; until it has run, findFragmentByTag below
        // may not see the picker.
        shadowOf(Looper.getMainLooper()).idle();
        SelectFolderActivity.FolderPickerFragment picker = (SelectFolderActivity.FolderPickerFragment)
                activity.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView list = picker.getDialog().findViewById(R.id.ordered_list_view);
        // Reads the expected folder from the settings list itself, so the test follows whatever
        // folders exist rather than a fixed name; this assumes the adapter's last row is the
        // list's last entry.
        String last = ScreenshotSettings.getDirectoryList().get(ScreenshotSettings.getDirectoryList().size() - 1);
        // findViewHolderForAdapterPosition returns a holder only for a row that is laid out, which
        // the looper idle above allows for.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        assertEquals(last, ScreenshotSettings.directoryName.getValue());
        assertTrue(activity.isFinishing());
    }

    /** The manage button opens the folder manager. */
    @Test
    public void manageOpensTheFolderManager() {
        SelectFolderActivity activity = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SelectFolderActivity.FolderPickerFragment picker = (SelectFolderActivity.FolderPickerFragment)
                activity.getSupportFragmentManager().findFragmentByTag("dialog");
        View manage = picker.getDialog().findViewById(R.id.button_manage);
        // Starting the manager is checked through the shadow's record of the next started
        // activity, since nothing really launches.
        manage.performClick();
        assertEquals(ManageFolderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
