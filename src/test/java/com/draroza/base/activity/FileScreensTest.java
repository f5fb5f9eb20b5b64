/*
 * Covers the file browser handing a file to the viewer, and the web view screen. The browser is
 * started on a temporary folder through the extra_path extra. Tapping a file opens a menu whose
 * second entry starts TestViewerActivity. The test builds the viewer from that very intent and
 * checks that it shows the JSON pretty-printed. The web view test checks only the title and the
 * URL taken from the intent extras.
 */
package com.draroza.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import com.draroza.base.R;

@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileBrowserOpensAFileInTheViewer() throws Exception {
        File json = folder.newFile("a.json");
        // These seven bytes give the "7 B" in the row: the opening brace, two quotes, k, the
        // colon, 1 and the closing brace.
        Files.write(json.toPath(), "{\"k\":1}".getBytes(StandardCharsets.UTF_8));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .putExtra("extra_path", folder.getRoot().getPath());
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, start).setup().get();
        ListView list = browser.findViewById(R.id.list);
        // A row reads as the file name followed by its size.
        assertEquals("a.json 7 B", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the menu entry that opens the file in the viewer.
        menu.getListView().performItemClick(null, 1, 1);
        // Running the main looper lets the menu choice start the viewer before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(TestViewerActivity.class.getName(), view.getComponent().getClassName());

        // Building the viewer from the captured intent hands it exactly what the browser put in.
        TestViewerActivity viewer = Robolectric.buildActivity(TestViewerActivity.class, view).setup().get();
        assertEquals("JSON viewer", viewer.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.text_wrapper).getVisibility());
        // The compact input comes back indented by two spaces, one key per line.
        assertEquals("{\n  \"k\": 1\n}", ((TextView) viewer.findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void webViewLoadsTheUrlUnderItsTitle() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Help").putExtra("url", "http://localhost/help");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        assertEquals("Help", activity.getSupportActionBar().getTitle());
        // The shadow's last loaded URL shows that the url extra was loaded as given.
        assertEquals("http://localhost/help", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
