/*
 * Lets a real thread die of an uncaught exception and checks that the app then starts its crash
 * report screen. The screen is built here from the captured intent. One test confirms the report
 * and reads what the comment service received; the other cancels and expects the main screen to be
 * started again. @Before points AppUtils at this test's application. @After turns crash handling
 * back on, because otherwise the static flag would carry into the next test.
 */
package com.draroza.base.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.util.AppUtils;
import backend.BackendClient;
import backend.CommentServiceStandIn;
import com.draroza.screenshot.activity.MainActivity;
import common.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** AppUtils keeps the first application it sees; each test has its own, as each process does. */
    @Before
    public void applicationOfThisTest() {
        AppUtils.appContext = RuntimeEnvironment.getApplication();
    }

    /** The crash report screen turns crash handling off for its process; a new process has it on. */
    @After
    public void asANewProcess() {
        CrashHandler.crashHandlingEnabled = true;
    }

    /** A thread dies of an uncaught exception; the screen the app then starts, built from its intent. */
    private CrashReportActivity crash() throws InterruptedException {
        // The thread name, worker, and the message, boom, are what the trace and the sent form are
        // matched against below.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        thread.start();
        // The uncaught exception is handled on the dying thread itself, so after join the started
        // intent is already recorded.
        thread.join();
        Application app = RuntimeEnvironment.getApplication();
        // The crash screen is started through the application, so it is the application's shadow
        // that records the intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CrashReportActivity.class, started).setup().get();
    }

    @Test
    public void anUncaughtExceptionShowsItsTraceAndReportCrashSendsIt() throws Exception {
        CommentServiceStandIn service = new CommentServiceStandIn(1, "1.0");
        try {
            // Points the backend client at the local service before the crash, so the report is
            // sent there.
            BackendClient.serverUrl.setValue(service.baseUrl());
            CrashReportActivity activity = crash();
            // The trace opens with the thread line and then the exception's first line; the whole
            // trace is the failure message.
            assertTrue(activity.trace, activity.trace.startsWith("Thread: worker" + System.lineSeparator()
                    + "java.lang.IllegalStateException: boom"));

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // waitFor polls until the screen is finishing, and only then are the received forms
            // read.
            waitFor(activity::isFinishing);
            // Filtering on the CRASH tag picks the report out of everything the service received;
            // get() fails the test if none arrived.
            Map<String, String> form = service.received().stream().filter(f -> "CRASH".equals(f.get("tag"))).findFirst().get();
            assertEquals("java.lang.IllegalStateException: boom", form.get("message"));
            assertEquals(activity.trace, form.get("text"));
        } finally {
            // Stopping in finally frees the service even when an assertion fails.
            service.stop();
        }
    }

    @Test
    public void cancelStartsTheLauncherScreenAgain() throws Exception {
        CrashReportActivity activity = crash();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the cancel click posted, so the finish and the new start are both visible
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
