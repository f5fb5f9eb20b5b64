/*
 * Drives the capture flows end to end under Robolectric with native graphics: a one-time capture
 * through the consent screen saved as PNG, its notification and delete action, the recording
 * notification tap, the user-started capture service with its control notification and floating
 * icon, consent handed to MediaProjectionService, refused consent, low storage, and the
 * accessibility screenshot path. setUp clears static state so each test starts as in a new
 * process, and a fresh MediaStore provider collects the saved files. startServiceAndConsentScreen
 * and waitForCaptureNotification are the steps several tests share.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.draroza.screenshot.activity.CaptureScreenActivity;
import com.draroza.screenshot.activity.OverlayMediaProjectionStarter;
import com.draroza.screenshot.activity.PhotoViewerActivity;
import com.draroza.screenshot.service.CaptureService;
import com.draroza.screenshot.service.MediaProjectionService;
import com.draroza.screenshot.service.MyAccessibilityService;
import com.draroza.screenshot.service.NotificationEventReceiver;
import com.draroza.screenshot.service.OverlayWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.screenshot.util.ScreenshotSettings;
import app.menu.BaseApplication;
import app.util.AppUtils;
import app.screenshot.util.ScreenshotUtils;

/**
 * The qualifiers give 360 x 640 dp at xhdpi, twice the base density, so a 720 x 1280 pixel screen,
 * the size the image assertions expect; the shadows from StandInScreen replace the projection
 * manager, projection and virtual display, so the saved pixels can be checked against
 * StandInScreen's values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {StandInScreen.ShadowProjectionManager.class, StandInScreen.ShadowProjection.class,
                StandInScreen.ShadowVirtualDisplay.class})
public class CaptureFlowTest {
    Application app;
    StandInScreen.MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = app;
        // No screen of an earlier test is in front, as in a new process.
        BaseApplication.currentActivity = null;
        // Installed anew for each test, so awaitWritten and rows only see files saved by the
        // current test.
        mediaStore = StandInScreen.MediaStoreProvider.install();
        // Cleared so getInstance builds a manager bound to this test's Application instead of one
        // left from an earlier test.
        CaptureManager.instance = null;
        // The overlay service flags and the accessibility instance are static; resetting them
        // keeps a service of an earlier test from looking alive to the capture routing.
        OverlayWindowService.isRunning = false;
        OverlayWindowService.isLive = false;
        OverlayWindowService.U = false;
        MyAccessibilityService.instance = null;
    }

    @Test
    public void captureOnceSavesTheScreenAsPng() throws Exception {
        // The ".png" ending checked below depends on this value.
        ScreenshotSettings.imageFileType.setValue(0);
        // The saved file must land under Pictures/ScreenshotTouch/Tests, the folder name joined to
        // the fixed relative path.
        ScreenshotSettings.directoryName.setValue("Tests");

        // Only records a service start; startServiceAndConsentScreen builds and runs that service
        // by hand.
        ScreenshotUtils.startCaptureOnce(app, new CaptureSettings(CaptureMethod.NOTIFICATION));
        CaptureScreenActivity activity = startServiceAndConsentScreen();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        // Granting the consent with StandInScreen.consent() as the result data lets the capture go
        // on; the file is then awaited rather than assumed written on return.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, StandInScreen.consent());

        // Blocks until the provider has one written file and returns it.
        File saved = mediaStore.awaitWritten(1);
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // A reference drawing of the same size; at 720 x 1280 the one-third point compared next is
        // pixel (240, 426).
        Bitmap screen = StandInScreen.screen(image.getWidth(), image.getHeight());
        assertEquals(720, image.getWidth());
        assertEquals(1280, image.getHeight());
        assertEquals(screen.getPixel(image.getWidth() / 3, image.getHeight() / 3), image.getPixel(image.getWidth() / 3, image.getHeight() / 3));
        // Pixel (5, 5) sits in the top-left corner and must carry StandInScreen.STATUS, a separate
        // check from the one-third point.
        assertEquals(StandInScreen.STATUS, image.getPixel(5, 5));
        assertTrue(saved.getName().endsWith(".png"));
        assertTrue(saved.getParent().endsWith("Pictures/ScreenshotTouch/Tests"));

        Notification notification = waitForCaptureNotification();
        assertEquals(app.getString(com.draroza.screenshot.R.string.capture_complete),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // The delete action sits at index 2 of the three.
        assertEquals(3, notification.actions.length);
        // The delete action removes the saved image and its notification.
        Intent delete = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        // The receiver is called directly with the action's saved intent, as the system would
        // deliver it.
        new NotificationEventReceiver().onReceive(app, delete);
        assertFalse(saved.exists());
        // An empty provider proves the MediaStore row went too, not only the file.
        assertTrue(mediaStore.rows.isEmpty());
    }

    /** A tap on the finished recording's notification opens it in the viewer and keeps the file. */
    @Test
    public void recordingNotificationTapOpensTheRecordingAndKeepsIt() throws Exception {
        ScreenshotSettings.showNotificationScreenshot.setValue(true);
        ScreenshotSettings.actionAfterCapture.setValue(0);
        // A real 64-byte file, so the test can show the tap leaves it in place.
        File video = new File(app.getExternalFilesDir(null), "rec.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[64]);
        // The request is set on the manager directly, skipping the capture flow; its filePath
        // points onRecordingFinished at the video.
        CaptureManager manager = CaptureManager.getInstance(app);
        manager.request = new CaptureSettings(CaptureMethod.NOTIFICATION);
        manager.request.filePath = video.getPath();
        manager.onRecordingFinished("\n");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 2 and takes its tap intent.
        android.app.PendingIntent tap = shadowOf(notifications).getNotification(2).contentIntent;
        // The system hands a broadcast to the manifest's receiver; an activity intent starts it.
        if (shadowOf(tap).isBroadcast()) {
            new NotificationEventReceiver().onReceive(app, shadowOf(tap).getSavedIntent());
        } else {
            tap.send();
        }
        // The tap must open the recording without deleting it.
        assertTrue(video.exists());
        assertEquals(PhotoViewerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userStartedServiceShowsTheControlNotificationAndTheIconThatCaptures() {
        // Overlay permission granted, so the service can show its floating icon asserted below.
        ShadowSettings.setCanDrawOverlays(true);
        // Records the service start intent, which the test then runs itself.
        ScreenshotUtils.startCaptureService(app, null);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class, serviceIntent);
        // Registers the service's binder, so bindService calls from app code reach this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CaptureService.class),
                service.get().onBind(serviceIntent));
        // Creates the service, then delivers one start command with flags 0 and start id 1.
        service.create().startCommand(0, 1);

        Notification control = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(com.draroza.screenshot.R.string.notification_service_running),
                control.extras.getString(Notification.EXTRA_TITLE));
        // Its capture button opens the capture screen's intent.
        control.contentView.apply(app, new android.widget.FrameLayout(app)).findViewById(com.draroza.screenshot.R.id.control_capture).performClick();
        // The started activity intent must carry extra_action 3.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("extra_action", 0));

        ImageView icon = service.get().overlayView;
        assertNotNull(icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // Runs main-looper tasks due within one second, so a delayed start after the icon tap
        // happens before the check.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(CaptureScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentHandedToMediaProjectionServiceCapturesTheScreen() throws Exception {
        ScreenshotSettings.imageFileType.setValue(0);
        // No capture service runs: binding to it reaches nothing.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CaptureService.class));
        // Sets the pending request directly, as if an overlay capture had asked for consent.
        CaptureManager.getInstance(app).request = new CaptureSettings(CaptureMethod.OVERLAY);

        // Hands a granted consent to the starter, which must start MediaProjectionService rather
        // than capture in place.
        new OverlayMediaProjectionStarter(app, Activity.RESULT_OK, StandInScreen.consent()).run();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MediaProjectionService.class.getName(), intent.getComponent().getClassName());
        ServiceController<MediaProjectionService> service = Robolectric.buildService(MediaProjectionService.class, intent);
        // One start command is enough for the service to go foreground and save a capture.
        service.create().startCommand(0, 1);

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        Bitmap image = BitmapFactory.decodeFile(mediaStore.awaitWritten(1).getPath());
        assertEquals(720, image.getWidth());
        // The one-third point must carry StandInScreen.MARK.
        assertEquals(StandInScreen.MARK, image.getPixel(image.getWidth() / 3, image.getHeight() / 3));
    }

    @Test
    public void deniedConsentShowsTheMessageAndStopsTheServiceStartedForIt() {
        ScreenshotUtils.startCaptureOnce(app, new CaptureSettings(CaptureMethod.NOTIFICATION));
        CaptureScreenActivity activity = startServiceAndConsentScreen();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        // A cancelled result with no data stands for the user refusing the consent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals(app.getString(com.draroza.screenshot.R.string.prompt_give_permission_capture_screen),
                ShadowToast.getTextOfLatestToast());
        // The CaptureService started for this capture must be stopped, not left running.
        assertEquals(CaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lowStorageRefusesTheCaptureWithItsMessage() {
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        // 100 MB free, under the 150 MB the low-storage block asks for.
        ShadowStatFs.registerStats(pictures, 1_000_000, 25_600, 25_600);

        CaptureManager.getInstance(app).startCapture(new CaptureSettings(CaptureMethod.OVERLAY));

        // The message joins the two strings with a blank line, the second formatted with the free
        // amount.
        assertEquals(app.getString(com.draroza.screenshot.R.string.insufficient_storage) + "\n\n"
                + app.getString(com.draroza.screenshot.R.string.insufficient_storage_error, 100L), ShadowToast.getTextOfLatestToast());
        // The refusal must not leave the manager marked as capturing.
        assertFalse(CaptureManager.getInstance(app).getCapturing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // After a second of main-looper time no consent screen has started, so the refusal also
        // stops any delayed start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The service started for one capture asks for the projection consent. */
    CaptureScreenActivity startServiceAndConsentScreen() {
        // The start intent recorded by startCaptureOnce.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class, serviceIntent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CaptureService.class),
                service.get().onBind(serviceIntent));
        service.create().startCommand(0, 1);
        // Lets the service's posted start of the consent screen run within a second.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent consentScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureScreenActivity.class.getName(), consentScreen.getComponent().getClassName());
        // setup runs create, start and resume, during which the screen asks for the projection
        // consent the callers read.
        return Robolectric.buildActivity(CaptureScreenActivity.class, consentScreen).setup().get();
    }

    @Test
    public void accessibilityServiceTakesTheScreenshotAndReportsItsRefusal() {
        // Routes the capture through the accessibility service instead of a media projection.
        ScreenshotSettings.captureByAccessibility.setValue(true);
        // The capture service is not running: binding to it reaches nothing.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CaptureService.class));
        MyAccessibilityService accessibility = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // Connected by hand, as the system would connect an enabled accessibility service.
        accessibility.onServiceConnected();
        // Makes the screenshot request fail with the interval-too-short error.
        shadowOf(accessibility).setTakeScreenshotErrorCode(AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERVAL_TIME_SHORT);

        CaptureManager.getInstance(app).startCapture(new CaptureSettings(CaptureMethod.OVERLAY));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // The toast joins the service prefix, the cant_capture text and the English text for that
        // error code.
        assertEquals("[Accessibility service] " + app.getString(com.draroza.screenshot.R.string.cant_capture)
                + " Too little time has elapsed since the last screenshot.", ShadowToast.getTextOfLatestToast());
        // A refused accessibility screenshot must not fall back to the consent screen, and the
        // manager must not stay capturing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(CaptureManager.getInstance(app).getCapturing());
    }

    Notification waitForCaptureNotification() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Up to 200 rounds of 100 ms looper time and 20 ms real sleep: 20 s of main-looper time
        // and at least 4 s of wall time, the sleep letting background threads finish the save.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // Matched by the capture_complete title, not by notification id.
                if (app.getString(com.draroza.screenshot.R.string.capture_complete).equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
            }
            Thread.sleep(20);
        }
        // Reached only when no round found the notification.
        throw new AssertionError("no capture notification");
    }
}
