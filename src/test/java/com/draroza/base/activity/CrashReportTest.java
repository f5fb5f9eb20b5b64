package com.draroza.base.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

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
import java.util.Map;

import backend.BackendClient;
import backend.CommentServiceStandIn;
import common.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    CrashReportActivity start(File trace) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashReportActivity.class)
                .putExtra("cause", "NullPointerException").putExtra("file_path", trace.getPath());
        return Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
    }

    @Test
    public void reportSendsTheTraceFromTheFile() throws Exception {
        CommentServiceStandIn service = new CommentServiceStandIn(1, "1.0");
        try {
            BackendClient.serverUrl.setValue(service.baseUrl());
            File trace = folder.newFile("trace.txt");
            Files.write(trace.toPath(), "at Main.run".getBytes(StandardCharsets.UTF_8));
            CrashReportActivity activity = start(trace);
            assertFalse(CrashHandler.crashHandlingEnabled);

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);
            assertTrue(activity.isFinishing());
            Map<String, String> form = service.received().get(0);
            assertEquals("CRASH", form.get("tag"));
            assertEquals("NullPointerException", form.get("message"));
            assertEquals("at Main.run" + System.lineSeparator(), form.get("text"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void cancelStartsTheRestartScreen() throws Exception {
        CrashHandler.restartActivityClass = WebViewActivity.class;
        CrashReportActivity activity = start(folder.newFile("empty.txt"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CrashHandler.restartActivityClass = null;
    }
}
