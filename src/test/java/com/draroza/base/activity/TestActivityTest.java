/*
 * Clicks the test-logging row of the debug screen and looks for the error entry that it produces
 * at a local comment service. The row is found by position: the first child of the first group
 * inside the content view. Its title is checked so that a layout change fails at that point rather
 * than clicking the wrong row.
 */
package com.draroza.base.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.util.AppUtils;
import backend.BackendClient;
import backend.CommentServiceStandIn;
import com.draroza.base.R;
import com.draroza.base.view.CommonSettingsView;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /** The test-logging row fails on a worker; the error entry reaches the comment service. */
    @Test
    public void testLoggingRowSendsTheErrorToTheCommentService() throws Exception {
        // AppUtils keeps the first application it sees; this test's own holds the service setting.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        CommentServiceStandIn service = new CommentServiceStandIn(1, "1.0");
        try {
            // Points the backend client at the local service before the screen exists, so the
            // logged entry is sent there.
            BackendClient.serverUrl.setValue(service.baseUrl());
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            // The layout's root, then its first group, then that group's first row.
            ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            CommonSettingsView row = (CommonSettingsView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
            assertEquals(activity.getString(R.string.test_logging), row.getTitleView().getText().toString());
            row.performClick();

            // Polls until a form tagged CommonExecutors arrives, since the row's failing work runs
            // on a worker.
            waitFor(() -> service.received().stream().anyMatch(f -> "CommonExecutors".equals(f.get("tag"))));
            Map<String, String> form = service.received().stream().filter(f -> "CommonExecutors".equals(f.get("tag"))).findFirst().get();
            // Level 5 and a text that starts with NumberFormatException identify the logged
            // failure.
            assertEquals("5", form.get("level"));
            assertTrue(form.get("text"), form.get("text").startsWith("java.lang.NumberFormatException"));
        } finally {
            // finally stops the service even if the wait or an assertion fails.
            service.stop();
        }
    }
}
