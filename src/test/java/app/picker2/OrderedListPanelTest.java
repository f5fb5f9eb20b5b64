/*
 * Opens the folder management screen with a stored folder list and a current folder that the list
 * lacks. It then removes a row and confirms the dialog, so the list is saved. The saved JSON shows
 * how saving orders the current folder against the stored ones. The @Before step points AppUtils
 * at this test's application before any setting is read or written.
 */
package app.picker2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.screenshot.util.ScreenshotSettings;
import app.util.AppUtils;
import com.draroza.screenshot.R;
import com.draroza.screenshot.activity.ManageFolderActivity;

/** The folder list of the folder screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderedListPanelTest {

    @Before
    public void settingsOfThisTestsApplication() {
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savingPutsAMissingCurrentFolderFirstAndKeepsTheOthers() {
        ScreenshotSettings.directoryList.setValue("{\"directoryList\":[\"Work\",\"Family\"]}");
        ScreenshotSettings.directoryName.setValue("Games");
        ManageFolderActivity activity = Robolectric.buildActivity(ManageFolderActivity.class).setup().get();
        // The two stored folders plus the current folder, Games, make three rows.
        assertEquals(3, activity.folderList.adapter.items.size());

        // The current folder changed while the list was open (renamed or picked elsewhere).
        ScreenshotSettings.directoryName.setValue("Travel");
        RecyclerView list = activity.findViewById(R.id.ordered_list_view);
        // The saved list below lacks Family, so position 2 holds that row, and removing it leaves
        // Games and Work.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ordered_list_icon_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted to the main looper, so the setting is read only after
        // that work is done.
        shadowOf(Looper.getMainLooper()).idle();

        // Travel is current and missing from the list, so it goes first; Games keeps its place
        // ahead of Work.
        assertEquals("{\"directoryList\":[\"Travel\",\"Games\",\"Work\"]}", ScreenshotSettings.directoryList.getValue());
    }
}
