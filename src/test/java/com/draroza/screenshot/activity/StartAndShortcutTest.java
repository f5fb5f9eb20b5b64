/*
 * Tests MainActivity's start button, its storage permission flow and its shortcut row, plus
 * CreateShortcutActivity, the launcher's shortcut picker. Before each test, the capture and
 * overlay services are made unbindable, so MainActivity sees them as not running. Each test clicks
 * a view or feeds a permission result, answers the dialog that appears, idles the main looper and
 * checks what was stored, requested or started.
 */
package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.screenshot.util.ScreenshotSettings;
import permissions.PermissionRequest;
import com.draroza.screenshot.R;
import com.draroza.screenshot.service.CaptureService;
import com.draroza.screenshot.service.OverlayWindowService;

@RunWith(RobolectricTestRunner.class)
public class StartAndShortcutTest {

    /** As on a device, binding (without BIND_AUTO_CREATE) to a capture service that isn't running connects nothing. */
    @Before
    public void servicesNotRunning() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // After these calls, bindService to either component connects nothing, which matches a
        // device where the services are stopped.
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), CaptureService.class));
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), OverlayWindowService.class));
    }

    @Test
    public void startShowsTheNoticeOnceThenAsksForNotifications() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Denies the notification permission and turns notifications off, so after the notice the
        // start button must go on to request the permission.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        activity.findViewById(R.id.start_service_view).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the notice sets shownPermissionNotice, which makes it a one-time notice; the
        // idle lets the permission request that follows actually run.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ScreenshotSettings.shownPermissionNotice.getValue());
        // The last permission request the activity made must carry request code 108.
        assertEquals(108, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedStorageOffersTheAppSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Feeds a denied result for request 103 directly into the activity's result handling,
        // which then shows the dialog offering the app settings.
        activity.interceptPermissionResult(new PermissionRequest(activity, 103,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED}));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        // The settings screen is opened for a result under request code 104.
        assertEquals(104, started.requestCode);
    }

    @Test
    public void theShortcutRowPinsTheChosenShortcut() {
        // Shows the full settings list so the shortcut row is on screen; otherwise the row might
        // not be there to click.
        ScreenshotSettings.minimizeSettings.setValue(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.create_shortcut_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 5 in the chooser must map to the shortcut id "photoViewer"; the pinned
        // shortcut's intent carries the same value as its "type" extra.
        shadowOf(dialog.getListView()).performItemClick(5);
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("photoViewer", pinned.get(0).getId());
        assertEquals("photoViewer", pinned.get(0).getIntent().getStringExtra("type"));
    }

    @Test
    public void theLauncherPickerReturnsTheShortcutIntent() {
        ActivityController<CreateShortcutActivity> controller =
                Robolectric.buildActivity(CreateShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 3 must map to "captureScreen", which is returned inside EXTRA_SHORTCUT_INTENT
        // with RESULT_OK.
        shadowOf(dialog.getListView()).performItemClick(3);
        CreateShortcutActivity activity = controller.get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent shortcut = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("captureScreen", shortcut.getStringExtra("type"));
    }
}
