/*
 * Tests the trampoline activity behind the home screen shortcuts, which reads a "type" extra,
 * starts the matching screen and finishes. The helper builds it with a given type, checks that it
 * is finishing, and returns the next intent the application recorded. With no overlay permission
 * granted, the "startService" type opens MainActivity with auto_activate set.
 */
package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutReceiverTest {

    /**
     * The activity is expected to hand off and finish during setup, so the assertion here covers
     * every type; the started intent is read from the application's shadow.
     */
    private Intent startedBy(String type) {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutReceiverActivity activity = Robolectric.buildActivity(ShortcutReceiverActivity.class,
                new Intent(app, ShortcutReceiverActivity.class).putExtra("type", type)).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startServiceWithoutOverlayPermissionOpensTheMainScreenToActivate() {
        Intent intent = startedBy("startService");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Defaults to false, so the assertion fails if the extra is missing.
        assertTrue(intent.getBooleanExtra("auto_activate", false));
    }

    @Test
    public void photoViewerOpensTheViewer() {
        assertEquals(PhotoViewerActivity.class.getName(), startedBy("photoViewer").getComponent().getClassName());
    }
}
