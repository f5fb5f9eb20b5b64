/*
 * Sends comments from SendCommentActivity to a local comment service that each test starts and
 * stops, with BackendClient pointed at its base URL. Menu item 1 is the send action. With empty
 * input it only shows a toast. With text it posts a form, clears the input and finishes. With the
 * service down it shows an error toast and keeps the text as a draft, which a new screen restores.
 */
package com.draroza.base.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendClient;
import backend.CommentServiceStandIn;
import com.draroza.base.R;

@RunWith(RobolectricTestRunner.class)
public class SendCommentTest {

    CommentServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = new CommentServiceStandIn(7, "1.7");
        BackendClient.serverUrl.setValue(service.baseUrl());
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void commentReachesTheServiceSigned() throws Exception {
        SendCommentActivity activity = Robolectric.buildActivity(SendCommentActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.comment_input);

        shadowOf(activity).clickMenuItem(1);
        // Empty input only shows a toast, and nothing reaches the service.
        assertEquals(activity.getString(R.string.msg_put_comment_first), ShadowToast.getTextOfLatestToast());
        assertTrue(service.received().isEmpty());

        input.setText("Nice app");
        shadowOf(activity).clickMenuItem(1);
        // The forms are read only after the screen is finishing, which waitFor polls for.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        Map<String, String> form = service.received().get(0);
        assertEquals("Nice app", form.get("text"));
        // The form names the app by its package name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), form.get("appId"));
        assertEquals(activity.getString(R.string.result_comment_send_success), ShadowToast.getTextOfLatestToast());
        // A sent comment empties the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void failedSendKeepsTheDraft() throws Exception {
        // Stopping the service before sending makes the request fail.
        service.stop();
        org.robolectric.android.controller.ActivityController<SendCommentActivity> screen =
                Robolectric.buildActivity(SendCommentActivity.class).setup();
        SendCommentActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.comment_input)).setText("Draft");
        shadowOf(activity).clickMenuItem(1);
        String error = activity.getString(R.string.result_comment_send_error);
        // The error toast appears later, so the test polls until it shows.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Destroying the screen and building a new one shows that the draft outlives the activity.
        screen.pause().stop().destroy();
        SendCommentActivity again = Robolectric.buildActivity(SendCommentActivity.class).setup().get();
        assertEquals("Draft", ((EditText) again.findViewById(R.id.comment_input)).getText().toString());
    }
}
