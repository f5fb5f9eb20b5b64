/*
 * Tests for the recording settings screen under Robolectric. Rows are clicked and list dialogs
 * answered by position, then the stored ScreenshotSettings values and the rows' shown values are
 * read back. One test watches the local notification-update broadcast; another steps through the
 * RECORD_AUDIO request by granting the permission and delivering the result by hand. The last
 * builds a running OverlayWindowService and follows its hidden overlay as the setting is turned
 * on, as a recording starts, and as the overlay is touched.
 */
package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import org.robolectric.shadows.ShadowPackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.capture.CaptureManager;
import app.screenshot.util.ScreenshotSettings;
import com.draroza.screenshot.service.OverlayWindowService;
import com.draroza.base.view.CommonSettingsView;
import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)

public class RecordingSettingsActivityTest {

    private static RecordingSettingsActivity start() {
        return Robolectric.buildActivity(RecordingSettingsActivity.class).setup().get();
    }

    /**
     * Opens the row's list dialog and clicks the item at the given position, as a user tap would.
     */
    private static void choose(RecordingSettingsActivity activity, int row, int position) {
        activity.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
    }

    /**
     * Reads the value text the row shows, not the stored setting.
     */
    private static String value(RecordingSettingsActivity activity, int row) {
        return activity.<CommonSettingsView>findViewById(row).getValueText();
    }

    /** Toggles store at once and tell the notification; choices store their value and show it. */
    @Test
    public void rowsChangeTheirSettingsAndShowTheNewValue() {
        RecordingSettingsActivity activity = start();
        List<String> sent = new ArrayList<>();
        // Records the action of each notification-update broadcast sent through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { sent.add(intent.getAction()); }
        }, new IntentFilter("ACTION_NOTIFICATION_UPDATE"));

        // Read first so the toggle can be checked from either starting value.
        boolean enabled = ScreenshotSettings.enableRecordingScreen.getValue();
        activity.findViewById(R.id.enable_recording).performClick();
        // Idling delivers the local broadcast, which LocalBroadcastManager hands over on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!enabled, ScreenshotSettings.enableRecordingScreen.getValue());
        // Exactly one update is expected from one toggle.
        assertEquals("[ACTION_NOTIFICATION_UPDATE]", sent.toString());

        choose(activity, R.id.recording_frame_rate, 4);
        choose(activity, R.id.recording_bit_rate, 2);
        // Option 4 of the frame-rate list stores 30. Option 2 of the bit-rate list stores 5 * 1024
        // * 1024 = 5242880.
        assertEquals(30, (int) ScreenshotSettings.recordingFrameRate.getValue());
        assertEquals(5 * 1024 * 1024, (int) ScreenshotSettings.recordingBitRate.getValue());

        // A new screen reads the stored values back, the bit rate as the label of its option.
        RecordingSettingsActivity again = start();
        assertEquals("30", value(again, R.id.recording_frame_rate));
        // The bit rate is shown by its option label, "5 MB", not by the stored number.
        assertEquals("5 MB", value(again, R.id.recording_bit_rate));
    }

    /** The microphone is applied only once RECORD_AUDIO is granted. */
    @Test
    public void microphoneWaitsForTheAudioPermission() {
        RecordingSettingsActivity activity = start();
        choose(activity, R.id.recording_audio, 2);
        // Choosing the microphone asks for the permission with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The stored source keeps its earlier value of -1 while the request is open.
        assertEquals(-1, (int) ScreenshotSettings.recordingAudioSource.getValue());

        // The grant is made in the shadow, and the result is then delivered by calling the
        // callback directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScreenshotSettings.audioSourceApi29, (int) ScreenshotSettings.recordingAudioSource.getValue());
        assertEquals("Microphone", value(activity, R.id.recording_audio));
    }

    /** Without a developer-options screen the row offers a web search instead. */
    @Test
    public void missingDeveloperOptionsOfferASearch() {
        RecordingSettingsActivity activity = start();
        // The device has a browser but no developer-options screen.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Registers a browser that answers https VIEW intents, so only the search intent can
        // resolve.
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        activity.findViewById(R.id.open_developer_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(activity).getNextStartedActivity();
        // The positive button starts a web search URL.
        assertTrue(search.getDataString().startsWith("https://www.google.com/search?q="));
    }

    /**
     * Turning the hidden-overlay stop on shows its red guide in the running service; while a
     * recording runs, the hidden spot at the stored side of the top edge stops it at a touch.
     */
    @Test
    public void hiddenOverlayShowsItsGuideAndStopsTheRecording() {
        // Overlay permission is granted so the service can add its overlay view.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        OverlayWindowService service = Robolectric.buildService(OverlayWindowService.class).create().get();
        // Starting from off makes the click below turn the stop on; the left position puts the
        // spot at x = 0.
        ScreenshotSettings.stopVideoRecordingByHiddenOverlay.setValue(false);
        ScreenshotSettings.stopVideoRecordingHiddenOverlayLeftPosition.setValue(true);
        RecordingSettingsActivity activity = start();
        activity.findViewById(R.id.stop_video_recording_by_hidden_overlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A background on the overlay view is the red guide.
        assertTrue(service.hiddenOverlayView.getBackground() != null);
        assertEquals(0, ((android.view.WindowManager.LayoutParams) service.hiddenOverlayView.getLayoutParams()).x);

        // Attaching a recorder puts the manager in recording state; the broadcast makes the
        // service refresh its overlay.
        CaptureManager.getInstance(activity).setMediaRecorder(new android.media.MediaRecorder());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_NOTIFICATION_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        // While recording, the guide is hidden but the overlay stays in place.
        assertNull(service.hiddenOverlayView.getBackground());
        // A touch down on the hidden overlay is enough to end the recording.
        service.hiddenOverlayView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(CaptureManager.getInstance(activity).isRecording());
    }
}
