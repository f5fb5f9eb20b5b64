package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.screenshot.util.ScreenshotSettings;
import com.draroza.screenshot.R;
import com.draroza.screenshot.service.CaptureService;
import com.draroza.screenshot.service.OverlayWindowService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** As on a device, binding (without BIND_AUTO_CREATE) to a capture service that isn't running connects nothing. */
    @Before
    public void servicesNotRunning() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), CaptureService.class));
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), OverlayWindowService.class));
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aToggleRowStoresItsSettingAndShowsItAfterARestart() {
        ScreenshotSettings.minimizeSettings.setValue(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        boolean before = ScreenshotSettings.vibrateWhenCapture.getValue();
        controller.get().findViewById(R.id.vibrate_when_capture).performClick();
        assertEquals(!before, ScreenshotSettings.vibrateWhenCapture.getValue());
        controller.recreate();
        assertEquals(!before, controller.get().vibrateWhenCaptureView.checkBoxView.isChecked());
    }

    @Test
    public void darkModeChoiceSetsTheNightMode() {
        MainActivity activity = start();
        activity.findViewById(R.id.dark_mode_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Choices in order: off, on, follow the system.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ScreenshotSettings.darkMode.getValue());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void menuItemsSendTheirIntents() {
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_web_browser));
        assertEquals(WebBrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_app));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help_tips));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_recording_settings));
        assertEquals(RecordingSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Stitch, PDF and combine pick their images in TedImagePicker first; its permission
        // helper reads the context its provider got at process start.
        Robolectric.setupContentProvider(com.gun0912.tedpermission.provider.TedPermissionProvider.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_stitch_images));
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(picker);
    }

    @Test
    public void resetAllSettingsClearsUserSettingsAndKeepsCounters() {
        ScreenshotSettings.minimizeSettings.setValue(false);
        ScreenshotSettings.delayBeforeCapture.setValue(3000);
        ScreenshotSettings.screenCaptureCount.setValue(42);
        MainActivity activity = start();
        activity.findViewById(R.id.clear_data).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ScreenshotSettings.delayBeforeCapture.getValue());
        assertEquals(42, ScreenshotSettings.screenCaptureCount.getValue());
    }

    @Test
    public void theLowStorageRowOpensItsSliderDialog() {
        ScreenshotSettings.minimizeSettings.setValue(false);
        MainActivity activity = start();
        activity.findViewById(R.id.save_location_alert_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView block = dialog.findViewById(R.id.block_capturing_text);
        assertEquals(activity.getString(R.string.block_capturing_storage_text,
                ScreenshotSettings.blockCapturingStorageSize.getValue()), block.getText().toString());
        assertNotNull(dialog.findViewById(R.id.storage_slider));
    }
}
