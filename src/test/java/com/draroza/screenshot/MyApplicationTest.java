/*
 * Checks what the application has set up by the time the test runs. It looks for the notification
 * channel named after the package plus .service, the registered userPresentReceiver, a remote
 * config default and the Firebase app id. It also maps the dark mode setting onto AppCompat's
 * default night mode.
 */
package com.draroza.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.screenshot.util.ScreenshotSettings;
import app.util.AppUtils;
import ui.ThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Before
    public void settingsOfThisTestsApplication() {
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void onCreateRunsEveryStartStep() {
        // Robolectric creates the application and runs its onCreate before the test, so all of
        // this is already set up.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(app.getPackageName() + ".service"));
        // Compares the receiver object itself, not just its class.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == app.userPresentReceiver));
        // Defaults from R.xml.remote_config_default.
        assertEquals(4L, FirebaseRemoteConfig.getInstance().getLong("APP_OPEN_AD_HOURS"));
        // The app id must equal the google_app_id string resource.
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getApplicationId());
    }

    @Test
    public void nightModeFollowsTheDarkModeSetting() {
        ScreenshotSettings.darkMode.setValue(2);
        // Setting 2 gives MODE_NIGHT_YES.
        ThemeHelper.setNightMode(ScreenshotSettings.darkMode.getValue());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ScreenshotSettings.darkMode.setValue(0);
        // Setting 0 gives MODE_NIGHT_NO.
        ThemeHelper.setNightMode(ScreenshotSettings.darkMode.getValue());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
