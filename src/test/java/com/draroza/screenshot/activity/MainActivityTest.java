/*
 * Robolectric tests that drive MainActivity's settings screen as a user would (clicking rows,
 * dialog buttons and menu items) and then check what lands in ScreenshotSettings, in started
 * activities and services, and in shown dialogs, toasts and notifications. Each test writes its
 * starting settings, then calls launch() or start(), because the screen reads those settings when
 * it is built. Every controller goes into the shared screens list, so the @After method can close
 * each screen still open. The @Before and @After methods also set and clear AppUtils.appContext
 * and put back the default night mode, since these process-wide statics would otherwise carry over
 * into the next test.
 */
package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.billing.RefundChecker;
import app.capture.CaptureManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.util.AppUtils;
import app.screenshot.util.ScreenshotSettings;
import settings.IntSetting;
import com.draroza.base.view.CommonSettingsView;
import io.apptik.widget.MultiSlider;
import listeners.OverlayIcon;
import com.draroza.screenshot.R;
import com.draroza.screenshot.service.CaptureService;
import com.draroza.screenshot.service.OverlayWindowService;

/**
 * The tests share static state with each other (settings, AppUtils, the night mode,
 * CaptureManager.instance), so each test sets what it depends on instead of relying on defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();
    /**
     * Recorded before the test runs, because the dark-mode test changes the process-wide default
     * through AppCompatDelegate.
     */
    private int nightModeAtStart;

    /**
     * As on a device, binding (without BIND_AUTO_CREATE) to a capture service that isn't running
     * connects nothing; the settings are this test's application's.
     */
    @Before
    public void servicesNotRunning() {
        // Set first, so every setting read or written in this test goes to this test's
        // application.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), CaptureService.class));
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), OverlayWindowService.class));
        // Read here, before any screen of this test has run, so the value is the one in force when
        // the test began.
        nightModeAtStart = AppCompatDelegate.getDefaultNightMode();
    }

    /**
     * Leaves the process as a new test expects it. A night-mode change recreates every screen still
     * open in the JVM, those of earlier tests too (whose windows Robolectric's looper reset left
     * inconsistent): this test's screens are closed and the mode MyApplication set is put back while
     * the recreations it posts are unrun (Robolectric drops them). AppUtils keeps the first context
     * it gets, so the next test's MyApplication would read this test's settings (its dark mode among
     * them): it is cleared, as a new process would have it.
     */
    @After
    public void leaveAsANewProcess() {
        // Each still-live screen goes through pause, stop and destroy in that order; a screen the
        // test has already destroyed is skipped.
        for (ActivityController<MainActivity> controller : screens) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        AppCompatDelegate.setDefaultNightMode(nightModeAtStart);
        // Cleared after the screens are closed, because their teardown may still read settings
        // through this context.
        AppUtils.appContext = null;
    }

    /**
     * setup() takes the screen through create, start and resume, but it does not idle the main
     * looper, so work the screen posts is still pending when this returns.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        // Returns the controller rather than the activity, so a test can call recreate() and get
        // the new instance through get().
        return controller;
    }

    /**
     * Idles the main looper after launching, so posted work such as the version-check dialog has
     * run before the test inspects the screen.
     */
    private MainActivity start() {
        MainActivity activity = launch().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void toggleRowsStoreTheirSettingsAndShowThemAfterARestart() {
        // Each row's click flips its checkbox; before[] holds the state from before the click, so
        // after the restart every row must show the opposite value.
        int[] rows = {R.id.vibrate_when_capture, R.id.overlay_icon_view, R.id.lock_overlay_icon_view,
                R.id.show_overlay_folder, R.id.show_photoviewer_icon_below_overlay_view, R.id.png_has_alpha,
                R.id.capture_by_shaking_view, R.id.show_notification_screenshot,
                R.id.show_confirm_when_hardware_shortcut_view, R.id.show_confirm_when_editor_saving, R.id.start_up};
        // Set before the launch so the screen is built with the full list of rows.
        ScreenshotSettings.minimizeSettings.setValue(false);
        ActivityController<MainActivity> controller = launch();
        boolean[] before = new boolean[rows.length];
        for (int i = 0; i < rows.length; i++) {
            CommonSettingsView row = controller.get().findViewById(rows[i]);
            before[i] = row.getCheckBoxView().isChecked();
            row.performClick();
        }
        // recreate() replaces the activity, so the loop below looks each row up again through
        // controller.get() and reads what the new screen loaded from settings.
        controller.recreate();
        for (int i = 0; i < rows.length; i++) {
            CommonSettingsView row = controller.get().findViewById(rows[i]);
            // The row's title is the assertion message, so a failure names the row that did not
            // keep its value.
            assertEquals(row.getTitleView().getText().toString(), !before[i], row.getCheckBoxView().isChecked());
        }
    }

    /** The screen's start runs the version check: a blocked version is told so and can't go on. */
    @Test
    @SuppressWarnings("unchecked")
    public void startRunsTheVersionCheck() throws Exception {
        // The same config instance is used for the check below, so the expected message is
        // whatever this config returns for BLOCK_VERSIONS_MESSAGE.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The config server's answer: this version is blocked.
        java.lang.reflect.Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        // The field is not public, so reflection has to open it before its map can be written.
        values.setAccessible(true);
        ((java.util.Map<String, String>) values.get(config)).put("BLOCK_VERSIONS", "1");
        start();
        // start() has already idled the looper, so the latest dialog is the one the version check
        // showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(config.getString("BLOCK_VERSIONS_MESSAGE"), message.getText().toString());
        // A dialog that cannot be cancelled is what keeps the user from going on past the block.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void choiceRowsStoreTheChosenValueAndShowItAfterARestart() {
        // The rows, titles and settings arrays run in parallel (twelve entries each), so entry i
        // in all three belongs to the same row.
        int[] rows = {R.id.capture_delay_view, R.id.action_after_capture, R.id.exclude_status_bar_view,
                R.id.image_resize_view, R.id.capture_by_shaking_sensitivity, R.id.toast_duration,
                R.id.image_format_view, R.id.image_quality_view, R.id.overlay_icon_size_view,
                R.id.overlay_icon_alpha_view, R.id.overlay_icon_long_press_action,
                R.id.append_appid_to_filename_view};
        // The dialog's title (0: the row's own subject line) and the setting each row stores.
        int[] titles = {R.string.row_capture_delay_view, R.string.row_action_after_capture, R.string.exclude_status_bar,
                R.string.image_resize_file, R.string.shaking_sensitivity_title, R.string.toast_duration,
                R.string.setting_file_format, 0, R.string.dialog_settings_overlay_icon_size,
                R.string.dialog_settings_overlay_icon_alpha, R.string.row_overlay_icon_long_press_action,
                R.string.image_append_app};
        // Checking the stored value as well as the shown text catches a row whose label changes
        // without the setting being written.
        IntSetting[] settings = {ScreenshotSettings.delayBeforeCapture, ScreenshotSettings.actionAfterCapture,
                ScreenshotSettings.excludeStatusNaviBar, ScreenshotSettings.imageResizeType,
                ScreenshotSettings.shakingSensitivity, ScreenshotSettings.toastDurationMillis,
                ScreenshotSettings.imageFileType, ScreenshotSettings.jpegFileQuality, ScreenshotSettings.iconSizeType,
                ScreenshotSettings.iconAlpha, ScreenshotSettings.actionOnLongPressIcon,
                ScreenshotSettings.appendAppIdToFilenameFlag};
        // Set before the launch so the screen is built with the full list of rows.
        ScreenshotSettings.minimizeSettings.setValue(false);
        ActivityController<MainActivity> controller = launch();
        String[] shown = new String[rows.length];
        int[] stored = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            CommonSettingsView row = controller.get().findViewById(rows[i]);
            String name = row.getTitleView().getText().toString();
            // The shown text and the stored value are both captured before the click, so each can
            // be checked for a change.
            String before = row.getValueText();
            int storedBefore = settings[i].getValue();
            row.performClick();
            // The row's click opens a single-choice dialog, which is read back as the latest
            // dialog.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(name, titles[i] == 0 ? row.getSubjectTextView().getText().toString()
                    : controller.get().getString(titles[i]),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            ListView list = dialog.getListView();
            // Picks a position other than the checked one: a checked 0 gives 1, a checked 1 gives
            // 2, a checked 3 gives 1. This requires at least three items whenever position 1 is
            // checked.
            shadowOf(list).performItemClick(list.getCheckedItemPosition() == 1 ? 2 : 1);
            // Idling lets the row's update run before its value text and setting are read.
            ShadowLooper.idleMainLooper();
            shown[i] = row.getValueText();
            stored[i] = settings[i].getValue();
            // Both the shown text and the stored value must differ from before, with the row's
            // title naming any failure.
            assertNotEquals(name, before, shown[i]);
            assertNotEquals(name, storedBefore, stored[i]);
        }
        // The file name prefix is typed in.
        controller.get().findViewById(R.id.filename_prefix_view).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.text)).setText("shot");
        // The positive button is what stores the typed prefix; it is pressed before the restart so
        // the new screen can load it.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restart checks that every row loads its setting again rather than keeping its view
        // state.
        controller.recreate();
        for (int i = 0; i < rows.length; i++) {
            CommonSettingsView row = controller.get().findViewById(rows[i]);
            assertEquals(row.getTitleView().getText().toString(), shown[i], row.getValueText());
            assertEquals(row.getTitleView().getText().toString(), stored[i], settings[i].getValue());
        }
        // The prefix row is read through the activity's field instead of by its id.
        assertEquals("shot", controller.get().filenamePrefixView.getValueText());
    }

    @Test
    public void rowsThatLeadElsewhereSendTheirIntents() {
        // Set before start() so the full list of rows is built.
        ScreenshotSettings.minimizeSettings.setValue(false);
        MainActivity activity = start();
        int[] rows = {R.id.destination_flag_view, R.id.water_mark_settings_view, R.id.home_button_long_pressed,
                R.id.ignore_battery_optimization_view, R.id.open_app_permissions_page, R.id.capture_by_access_view,
                R.id.developer_other_apps_view, R.id.rate_app, R.id.donate_paypal_view};
        String[] sent = {ManageFolderActivity.class.getName(), WaterMarkSettingsActivity.class.getName(),
                Settings.ACTION_VOICE_INPUT_SETTINGS, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_ACCESSIBILITY_SETTINGS,
                "https://apps.example/developer", "market://details?id=" + activity.getPackageName(),
                Intent.ACTION_CHOOSER};
        // getNextStartedActivity removes the intent it returns, so each click is matched only
        // against the intent that click started.
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(sent[i], what(shadowOf(activity).getNextStartedActivity()));
        }
        // The accessibility row turns on captureByAccessibility as well as opening the
        // accessibility settings page.
        assertTrue(ScreenshotSettings.captureByAccessibility.getValue());
        // The Xiaomi row explains first; its button opens the permission page.
        activity.findViewById(R.id.xiaomi_permissions_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog button's posted work start the settings page before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The screen class an intent names, else the address it views, else its action. */
    private static String what(Intent intent) {
        // Maps an intent to a single comparable string. An intent naming ManageFolderActivity
        // gives its class name, a rate-app ACTION_VIEW intent gives its market URI, and the donate
        // chooser gives ACTION_CHOOSER.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : intent.getAction();
    }

    @Test
    public void dialogRowsStoreWhatTheirDialogsSet() {
        ScreenshotSettings.minimizeSettings.setValue(false);
        MainActivity activity = start();
        // Low storage: the block switch and the block threshold, saved by the Save button.
        boolean block = ScreenshotSettings.blockCapturingWhenStorageLow.getValue();
        // The low-storage row opens a dialog holding the block switch, the slider and the text the
        // slider drives.
        activity.findViewById(R.id.save_location_alert_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.block_capturing_view).performClick();
        ((MultiSlider) dialog.findViewById(R.id.storage_slider)).getThumb(0).setValue(100);
        // The label follows the slider thumb as soon as it moves, before anything is saved.
        assertEquals(activity.getString(R.string.block_capturing_storage_text, 100),
                ((TextView) dialog.findViewById(R.id.block_capturing_text)).getText().toString());
        // Nothing is stored until the positive button is pressed; the checks after the idle
        // confirm that both values were written then.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!block, ScreenshotSettings.blockCapturingWhenStorageLow.getValue());
        assertEquals(100, ScreenshotSettings.blockCapturingStorageSize.getValue());
        // Control notification: the modern type starts the service's notification.
        activity.findViewById(R.id.control_notification_options_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.control_notification_modern).performClick();
        // The modern choice stores 1, and the notification with id 1 must be posted at once,
        // without idling.
        assertEquals(1, ScreenshotSettings.controlNotificationType.getValue());
        assertNotNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1));
        // The gallery button and the labels off: the notification's buttons follow.
        ShadowDialog.getLatestDialog().findViewById(R.id.show_notification_status_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_overlay_icon_status_view).performClick();
        // RemoteViews.apply inflates the notification's layout into real views, so the visibility
        // and text of its buttons can be checked.
        View buttons = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1)
                .contentView.apply(activity, new android.widget.FrameLayout(activity));
        assertEquals(View.GONE, buttons.findViewById(R.id.control_gallery).getVisibility());
        assertEquals(View.VISIBLE, buttons.findViewById(R.id.control_folder).getVisibility());
        // With the labels off, the folder button stays visible but shows no text.
        assertEquals("", ((TextView) buttons.findViewById(R.id.control_folder)).getText().toString());
        // Overlay icon: a tap in the grid stores the icon.
        activity.findViewById(R.id.overlay_icon_select_view).performClick();
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        // The icon grid sits two levels down inside the dialog's custom panel.
        GridLayout grid = (GridLayout) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        grid.getChildAt(2).performClick();
        // The third cell of the grid stores the id of the third OverlayIcon value.
        assertEquals(OverlayIcon.values()[2].getId(), ScreenshotSettings.overlayIconId.getValue());
    }

    @Test
    public void theServiceButtonStartsTheCaptureServiceAndStopsIt() {
        // Set so the screen treats the notice as already shown.
        ScreenshotSettings.shownPermissionNotice.setValue(true);
        // Storage and overlay permissions are granted up front, so the button goes straight to
        // asking for screen capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.storagePermissions);
        ShadowSettings.setCanDrawOverlays(true);
        CaptureManager.instance = null; // no screen-capture grant kept from an earlier test
        MainActivity activity = start();
        ShadowApplication app = shadowOf(activity.getApplication());
        // Services started while the screen was being built are cleared, so the next started
        // service is the one from this click.
        app.clearStartedServices();
        activity.startServiceView.performClick();
        // The user grants screen capture: the capture service starts and the button offers to stop it.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // Answering the capture request with RESULT_OK stands for the user granting screen
        // capture.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        assertEquals(CaptureService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.stop_service), activity.startServiceView.getText().toString());
        // A created CaptureService instance exists while the second click runs, and the finally
        // block destroys it even if an assertion fails.
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class).create();
        try {
            activity.startServiceView.performClick();
            // The second click must stop the same service class that the first click started.
            assertEquals(CaptureService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
            assertEquals(activity.getString(R.string.start_service), activity.startServiceView.getText().toString());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void darkModeChoiceSetsTheNightMode() {
        MainActivity activity = start();
        // The dark-mode row opens a single-choice dialog.
        activity.findViewById(R.id.dark_mode_view).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choices in order: off, on, follow the system.
        shadowOf(list).performItemClick(1);
        // No idling here: that would run the recreation of every screen left open in the JVM.
        assertEquals(2, ScreenshotSettings.darkMode.getValue());
        // The night mode is set at once on the item click; the @After method restores the mode
        // recorded at the start.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void menuItemsSendTheirIntents() {
        MainActivity activity = start();
        int[] items = {R.id.menu_web_browser, R.id.menu_recording_settings, R.id.menu_viewer, R.id.menu_help_tips,
                R.id.menu_rate_app, R.id.menu_share_app};
        String[] sent = {WebBrowserActivity.class.getName(), RecordingSettingsActivity.class.getName(),
                PhotoViewerActivity.class.getName(), "https://help.example/",
                "market://details?id=" + activity.getPackageName(), Intent.ACTION_SEND};
        // Each menu item is passed straight to onOptionsItemSelected, and the intent it started is
        // compared through what().
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(sent[i], what(shadowOf(activity).getNextStartedActivity()));
        }
        // Stitch, PDF and combine pick their images in TedImagePicker first; its permission
        // helper reads the context its provider got at process start.
        shadowOf(activity.getApplication()).grantPermissions(MainActivity.storagePermissions);
        Robolectric.setupContentProvider(com.gun0912.tedpermission.provider.TedPermissionProvider.class);
        // For these three items the check is only that some activity was started, which is the
        // picker's permission step.
        for (int item : new int[] {R.id.menu_stitch_images, R.id.menu_images_to_pdf, R.id.menu_combine_images}) {
            activity.onOptionsItemSelected(new RoboMenuItem(item));
            ShadowLooper.idleMainLooper();
            assertNotNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        }
        // The camera writes into a file of the app's FileProvider; the gallery picks an image.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_camera));
        Intent shoot = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The output Uri must come from the app's own FileProvider authority, so the camera writes
        // into a file the app can read.
        assertEquals("com.draroza.screenshot.fileprovider",
                ((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gallery));
        // The gallery item asks for content with ACTION_GET_CONTENT rather than picking in
        // TedImagePicker.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void minimizeSettingsHidesTheFullListsRowsAndTheItemOffersThemBack() {
        ScreenshotSettings.minimizeSettings.setValue(false);
        MainActivity activity = start();
        // The toggle item is the activity's own field, so the activity acts on it through the same
        // object that owns the title.
        activity.onOptionsItemSelected(activity.toggleMenuItem);
        // The looper's clock is moved 200 ms forward so delayed posts run before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, activity.findViewById(R.id.clear_data).getVisibility());
        // Once the list is minimized, the item's title offers to show all settings again.
        assertEquals(activity.getString(R.string.show_all_settings), activity.toggleMenuItem.getTitle().toString());
    }

    @Test
    public void resetAllSettingsClearsUserSettingsAndKeepsCounters() {
        ScreenshotSettings.minimizeSettings.setValue(false);
        // Both values are written before start(), so the screen is built with a user setting and a
        // counter that are not at their defaults.
        ScreenshotSettings.delayBeforeCapture.setValue(3000);
        ScreenshotSettings.screenCaptureCount.setValue(42);
        MainActivity activity = start();
        activity.findViewById(R.id.clear_data).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reset only runs after the dialog's positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The reset puts the user setting back to 0.
        assertEquals(0, ScreenshotSettings.delayBeforeCapture.getValue());
        // The capture counter must survive the reset unchanged.
        assertEquals(42, ScreenshotSettings.screenCaptureCount.getValue());
    }

    @Test
    public void removeAdsRowAsksTheRealBillingClientAndStaysUnpaid() {
        MainActivity activity = start();
        // The row asks for confirmation before it starts the purchase.
        activity.findViewById(R.id.remove_ads_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the billing client's answer reach the main thread and show its toast.
        ShadowLooper.idleMainLooper();
        // No Play Store on this host: the client answers BILLING_UNAVAILABLE (3) and the purchase fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
                activity.getString(R.string.purchase_fail_generic) + " (code: 3 "));
        // A failed purchase must leave the ads-removed flag unset.
        assertFalse(RefundChecker.HAS_REMOVED_ADS.getValue());
    }
}
