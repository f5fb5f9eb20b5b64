package app.picker2;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.screenshot.util.ScreenshotSettings;
import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)
public class OrderedListPanelTest {

    @Test
    public void savingPutsAMissingCurrentFolderFirstAndKeepsTheOthers() {
        ScreenshotSettings.directoryList.setValue("{\"directoryList\":[\"Work\",\"Family\"]}");
        ScreenshotSettings.directoryName.setValue("Games");
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setId(R.id.ordered_list_view);
        root.addView(list);

        OrderedListPanel panel = new OrderedListPanel(root, true);
        assertEquals(3, panel.adapter.items.size());

        // The current folder changed while the list was open (renamed or picked elsewhere).
        ScreenshotSettings.directoryName.setValue("Travel");
        panel.save();

        assertEquals("{\"directoryList\":[\"Travel\",\"Games\",\"Work\",\"Family\"]}", ScreenshotSettings.directoryList.getValue());
    }
}
