/*
 * Keeps the static flags isRunning, isLive and U in step with its lifecycle, so other code can
 * check the service without binding to it. onCreate registers a local receiver that routes
 * preview, recording-guide, stop and refresh requests. onStartCommand moves the service to the
 * foreground, then either hands a capture or recording to CaptureManager or reapplies the
 * settings. applySettings rebuilds the icon and the hidden stop spot and turns the accelerometer
 * listener on or off, with all overlay windows going through addView and removeView. onDestroy
 * undoes these: callbacks, sensor, windows, receiver and notification.
 */
package com.draroza.screenshot.service;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

import app.capture.CaptureManager;
import app.capture.CaptureMethod;
import app.capture.CaptureSettings;
import app.screenshot.CloseOverlayClickListener;
import app.screenshot.FolderClickListener;
import app.screenshot.OverlayAnimatorListener;
import app.screenshot.OverlayClickListener;
import app.screenshot.OverlayLongClickListener;
import app.screenshot.PlatformActions;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.support.ScreenUtils;
import com.draroza.screenshot.R;
import com.draroza.screenshot.activity.MainActivity;
import com.draroza.screenshot.activity.PhotoViewerActivity;
import com.draroza.screenshot.activity.SelectFolderActivity;
import concurrent.task.CommonExecutors;
import listeners.OverlayIcon;

/**
 * The capture service. It runs in the foreground under the control notification (id 1), shows the
 * overlay capture icon and the capture preview, listens for shakes, and takes the capture requests
 * sent to it (ACTION_GET_SCREENSHOT_ONCE with "capture_params", ACTION_START_RECORDING_VIDEO). A
 * start with no action is the user's start. CaptureService is the same service with the media
 * projection foreground type.
 */
public class OverlayWindowService extends Service {

    /** Between onCreate and onDestroy. */
    public static boolean isRunning;
    /** Started by the user: the icon, the shake detector and the stop button are live. */
    public static boolean isLive;
    /** In the foreground, so capture requests go straight to CaptureManager. */
    public static boolean U;
    /** The preview of the last capture, handed over with ACTION_CAPTURE_TOAST_VIEW. */
    public static WeakReference<Bitmap> previewBitmapRef;

    public PowerManager powerManager;
    public WindowManager windowManager;
    /**
     * Added lazily by showOverlay and dropped by refreshOverlay and onDestroy; null while no icon
     * window exists.
     */
    public ImageView overlayView;
    /**
     * Created by the first showPreview and reused afterwards; hideViewsRunnable only hides it.
     */
    public View popupView;
    /**
     * Full-screen white window that takes no touches; only its alpha is animated for the flash.
     */
    public View fadingView;
    /** At the top edge while a recording runs (a touch stops it), red while its guide shows. */
    public View hiddenOverlayView;
    /**
     * Posted 3000 ms after the red guide appears; rebuilding without the guide keeps the spot only
     * if a recording still needs it.
     */
    public final Runnable hideGuideRunnable = () -> updateHiddenOverlay(false);
    /** Set by a drag of the icon, so the click that ends it does not capture. */
    public boolean skipNextClick;
    /**
     * Runs after the preview's display time; it hides the preview and flash windows but leaves
     * them attached for the next capture.
     */
    public final Runnable hideViewsRunnable = () -> {
        if (popupView != null) popupView.setVisibility(View.GONE);
        if (fadingView != null) fadingView.setVisibility(View.GONE);
    };
    /**
     * The detector reports to this handler, which points back to the service, so both live exactly
     * as long as the service.
     */
    public final ShakeHandler shakeHandler = new ShakeHandler(this);
    public final ShakeDetector shakeDetector = new ShakeDetector(shakeHandler);
    /**
     * True only while the detector is registered, so setShakeDetection neither registers twice nor
     * unregisters when nothing is registered.
     */
    public boolean shakeRegistered;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it acts only while the service
     * exists.
     */
    public final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Equals is called on the literal, so a null action is not an error and falls through
            // to refresh.
            if ("ACTION_CAPTURE_TOAST_VIEW".equals(action)) {
                showPreview();
            } else if ("ACTION_SHOW_RED_RECODING_GUIDE".equals(action)) {
                updateHiddenOverlay(true);
            } else if ("stopService".equals(action)) {
                // stopSelf leads to onDestroy, which removes the windows and may repost the
                // stopped control notification.
                stopSelf();
            } else {
                // ACTION_NOTIFICATION_UPDATE, ACTION_OVERLAY_ICON_RESUME, ACTION_RESET_ALL_SETTINGS_TO_DEFAULT
                refresh();
            }
        }
    };

    /**
     * Returned by onBind, so a client in the same process gets the service object itself.
     */
    public static final class LocalBinder extends Binder {
        public final OverlayWindowService service;

        public LocalBinder(OverlayWindowService service) {
            this.service = service;
        }
    }

    /** What ShakeDetector reports a shake to. */
    public static final class ShakeHandler implements ShakeDetector.ShakeListener {
        public final OverlayWindowService service;
        public long lastShakeTime;
        /** A shake already asked the running recording to stop. */
        public boolean stopRequested;

        public ShakeHandler(OverlayWindowService service) {
            this.service = service;
        }
    }

    /** True while the user wants the service: it is restarted after a kill or on unlock. */
    public static boolean isServiceEnabled() {
        // Read from the stored setting on each call, so it reports the user's choice, not whether
        // the service is running.
        return ScreenshotSettings.userStartedService.getValue();
    }

    /** Posts the control notification (id 1) without running the service. */
    public static void start(Context context) {
        showControlNotification(context);
    }

    /**
     * Uses id 1, the foreground id, so it replaces whatever the service last showed; false gives
     * the stopped layout with the start button.
     */
    public static void showControlNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(1, buildControlNotification(context, false));
    }

    /**
     * Both the body tap and the action send the same "stopRecording" request with code 11, so they
     * share one PendingIntent.
     */
    public static Notification createRecordingVideoNotification(Context context) {
        return baseBuilder(context)
                .setContentTitle(context.getString(R.string.notification_recording_title))
                .setContentText(context.getString(R.string.notification_recording_text))
                .setUsesChronometer(true)
                .setContentIntent(requestIntent(context, "stopRecording", 11))
                .addAction(R.drawable.ic_stop_recording, context.getString(R.string.action_stop_recording),
                        requestIntent(context, "stopRecording", 11))
                .build();
    }

    /**
     * The control notification: buttons for capture, recording, the viewer, the save folder and
     * start or stop of the service, each shown and labelled as the notification options say.
     */
    public static Notification buildControlNotification(Context context, boolean live) {
        // Each button gets its own request code, 12 to 18, so FLAG_UPDATE_CURRENT cannot make one
        // PendingIntent overwrite another's extras.
        RemoteViews buttons = new RemoteViews(context.getPackageName(), R.layout.notification_control);
        // The capture button is always shown and opens an activity rather than sending a
        // broadcast.
        setButton(buttons, R.id.control_capture, true,
                PendingIntent.getActivity(context, 12, NotificationEventReceiver.createCaptureIntent(context),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // Shown only while screen recording is enabled; sends the "startRecording" request.
        setButton(buttons, R.id.control_record, ScreenshotSettings.enableRecordingScreen.getValue(),
                requestIntent(context, "startRecording", 13));
        setButton(buttons, R.id.control_gallery, ScreenshotSettings.showGalleryButton.getValue(),
                PendingIntent.getActivity(context, 17, PhotoViewerActivity.createInAppViewerIntent(context, true),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        setButton(buttons, R.id.control_folder, ScreenshotSettings.showFolderButton.getValue(),
                PendingIntent.getActivity(context, 18, new Intent(context, SelectFolderActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // Live shows the stop icon and label and sends "stopService"; stopped shows start and
        // sends "startService".
        buttons.setTextViewCompoundDrawables(R.id.control_service, 0,
                live ? R.drawable.ic_stop_service : R.drawable.ic_start_service, 0, 0);
        buttons.setTextViewText(R.id.control_service, context.getString(live ? R.string.action_stop_service : R.string.action_start_service));
        // setButton runs after the label is set, so with button text off it blanks this label too.
        setButton(buttons, R.id.control_service, true,
                live ? requestIntent(context, "stopService", 14) : requestIntent(context, "startService", 15));
        // The title follows the live flag, and the text names the folder from directoryName.
        NotificationCompat.Builder builder = baseBuilder(context)
                .setContentTitle(context.getString(live ? R.string.notification_service_running : R.string.notification_service_stopped))
                .setContentText(context.getString(R.string.notification_save_folder, ScreenshotSettings.directoryName.getValue()))
                .setContentIntent(PendingIntent.getActivity(context, 10,
                        new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(buttons);
        if (!live) {
            // Dismissed while the service is stopped, the notification comes back a little later.
            builder.setDeleteIntent(requestIntent(context, "persistentOnDismiss", 16));
        }
        return builder.build();
    }

    /** A button of the control notification: shown or not, with or without its label. */
    public static void setButton(RemoteViews views, int id, boolean shown, PendingIntent intent) {
        // GONE rather than INVISIBLE, so a hidden button takes no room in the row.
        views.setViewVisibility(id, shown ? View.VISIBLE : View.GONE);
        views.setOnClickPendingIntent(id, intent);
        // Only the text is blanked, so any icon the button has remains.
        if (!ScreenshotSettings.showButtonText.getValue()) {
            views.setTextViewText(id, "");
        }
    }

    public static NotificationCompat.Builder baseBuilder(Context context) {
        // Channels are created first, because a notification posted to a channel that does not
        // exist yet is not shown on newer Android.
        ScreenshotUtils.createNotificationChannels(context);
        // Alert-once keeps the repeated reposts under id 1 from sounding again after the first.
        return new NotificationCompat.Builder(context, context.getPackageName() + ".service")
                .setSmallIcon(R.drawable.ic_stat_notification_screenshot)
                .setPriority(ScreenshotSettings.getStatusBarOffset())
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    /**
     * The string names the request for NotificationEventReceiver; the request code keeps each
     * request's PendingIntent separate.
     */
    public static PendingIntent requestIntent(Context context, String request, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, NotificationEventReceiver.class).putExtra("request", request),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** No foreground type; CaptureService adds the media projection type. */
    public int getForegroundType() {
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this same instance.
        return new LocalBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // isRunning is set here but isLive only in onStartCommand, so a service that is only bound
        // counts as running but not live.
        isRunning = true;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The receiver handles preview, guide and stop itself; the other three actions lead to
        // refresh.
        IntentFilter filter = new IntentFilter("ACTION_NOTIFICATION_UPDATE");
        filter.addAction("ACTION_OVERLAY_ICON_RESUME");
        filter.addAction("ACTION_RESET_ALL_SETTINGS_TO_DEFAULT");
        filter.addAction("ACTION_CAPTURE_TOAST_VIEW");
        filter.addAction("ACTION_SHOW_RED_RECODING_GUIDE");
        filter.addAction("stopService");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
        // Announces creation to in-process listeners; onDestroy sends the matching
        // ACTION_SERVICE_ON_DESTROY.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SERVICE_ON_CREATE"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts a sticky service, counts as a start with no
        // action, so the service becomes live again.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            isLive = true;
        }
        // Enters the foreground on every start, before any capture; a non-live capture start shows
        // the "capturing" notification.
        PlatformActions.startOverlayForeground(this, currentNotification(), getForegroundType());
        U = true;
        if ("ACTION_GET_SCREENSHOT_ONCE".equals(action)) {
            // Without capture_params, the capture is treated as one from the notification.
            CaptureSettings params = (CaptureSettings) intent.getSerializableExtra("capture_params");
            if (params == null) {
                params = new CaptureSettings(CaptureMethod.NOTIFICATION);
            }
            // A service started for this capture alone stops once the image is saved.
            params.hasAudio = !isLive;
            CaptureManager.getInstance(this).startCapture(params);
        } else if ("ACTION_START_RECORDING_VIDEO".equals(action)) {
            // Gets the same !isLive value that the capture path stores in hasAudio.
            CaptureManager.getInstance(this).toggleCapture(!isLive);
        } else {
            // Any other action, or none, only reapplies the icon, the hidden spot and shake
            // detection.
            applySettings();
        }
        // Only a user-started service asks to be restarted after a kill; one started just for a
        // capture or recording does not.
        return isLive ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        isLive = false;
        U = false;
        // Without this, a pending hideGuideRunnable would add the hidden spot again after the
        // service is gone.
        CommonExecutors.MAIN_HANDLER.removeCallbacks(hideViewsRunnable);
        CommonExecutors.MAIN_HANDLER.removeCallbacks(hideGuideRunnable);
        // Releases the accelerometer listener if it is registered.
        setShakeDetection(false);
        // removeView ignores null and detached views, so each window is removed whatever state it
        // is in.
        removeView(hiddenOverlayView);
        hiddenOverlayView = null;
        removeView(overlayView);
        removeView(popupView);
        removeView(fadingView);
        overlayView = null;
        popupView = null;
        fadingView = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SERVICE_ON_DESTROY"));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels id 1; the type-one setting then posts the stopped control notification under the
        // same id.
        manager.cancel(1);
        // The modern control notification stays while the service is stopped.
        if (ScreenshotSettings.isControlNotificationTypeOne()) {
            showControlNotification(this);
        }
        super.onDestroy();
    }

    /** Recording, the control notification of the user's service, or a capture of its own. */
    public Notification currentNotification() {
        // Recording takes precedence over the live control notification, so a running recording
        // shows its stop action.
        if (CaptureManager.getInstance(this).isRecording()) {
            return createRecordingVideoNotification(this);
        }
        if (isLive) {
            return buildControlNotification(this, true);
        }
        return baseBuilder(this).setContentTitle(getString(R.string.notification_capturing)).build();
    }

    /** Reads every setting again: notification, icon and shake detection. */
    public void refresh() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, currentNotification());
        applySettings();
    }

    public void applySettings() {
        // The flag is reset only outside a recording, so the next recording can be stopped by a
        // shake again.
        if (!CaptureManager.getInstance(this).isRecording()) {
            shakeHandler.stopRequested = false;
        }
        refreshOverlay();
        updateHiddenOverlay(false);
        onShakingSensitivityChanged();
        // Needs a live service and either capture by shake, or stop by shake during a recording;
        // e.g. with only stop by shake on and no recording, the sensor is released.
        setShakeDetection(isLive && (ScreenshotSettings.captureByShaking.getValue()
                || (ScreenshotSettings.stopVideoRecordingByShaking.getValue() && CaptureManager.getInstance(this).isRecording())));
    }

    public void onShakingSensitivityChanged() {
        // Only the value is copied; the detector compares readings against it.
        shakeDetector.threshold = ScreenshotSettings.shakingSensitivity.getValue();
    }

    public void setShakeDetection(boolean on) {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // A device without an accelerometer, or a failed registration, leaves shakeRegistered
        // false, so a later call tries again.
        if (on && !shakeRegistered) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shakeDetector.sensorManager = sensorManager;
            shakeDetector.sensor = sensor;
            shakeRegistered = sensor != null
                    && sensorManager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else if (!on && shakeRegistered) {
            // Unregisters the detector from every sensor it listens to.
            sensorManager.unregisterListener(shakeDetector);
            shakeRegistered = false;
        }
    }

    /** A capture with the request CaptureManager holds (ShakeDetector sets it), or an overlay one. */
    public void startCapture(boolean stopServiceAfter) {
        CaptureManager manager = CaptureManager.getInstance(this);
        // A request already held by CaptureManager is reused with only hasAudio changed; otherwise
        // a new overlay capture is built.
        CaptureSettings request = manager.request != null ? manager.request : new CaptureSettings(CaptureMethod.OVERLAY);
        request.hasAudio = stopServiceAfter;
        manager.startCapture(request);
    }

    /** Builds the icon again with the current size, alpha and position. */
    public void refreshOverlay() {
        // Clearing the field forces showOverlay to build a new window instead of showing the old
        // one.
        removeView(overlayView);
        overlayView = null;
        showOverlay(true);
    }

    /** Shows or hides the overlay icon; it shows only while the icon setting is on. */
    public void showOverlay(boolean visible) {
        // All five conditions must hold; if any fails, an existing icon is only hidden, not
        // removed.
        if (visible && isLive && ScreenshotSettings.showOverlayIcon.getValue()
                && !ScreenshotSettings.overlayPaused.getValue() && Settings.canDrawOverlays(this)) {
            if (overlayView == null) {
                overlayView = createIconView();
            }
            overlayView.setVisibility(View.VISIBLE);
        } else if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    public void hideOverlay() {
        showOverlay(false);
    }

    /**
     * The hidden overlay: while a recording runs with the setting on, an invisible spot at the top
     * edge (left or right as set) whose touch stops the recording; the guide shows it in red for a
     * while.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void updateHiddenOverlay(boolean guide) {
        // Every call starts from scratch: it cancels the pending guide timeout and removes any old
        // spot.
        CommonExecutors.MAIN_HANDLER.removeCallbacks(hideGuideRunnable);
        removeView(hiddenOverlayView);
        hiddenOverlayView = null;
        boolean recording = ScreenshotSettings.stopVideoRecordingByHiddenOverlay.getValue()
                && CaptureManager.getInstance(this).isRecording();
        // With neither the guide nor a recording that needs the spot, or without overlay
        // permission, no window is added.
        if (!(guide || recording) || !Settings.canDrawOverlays(this)) {
            return;
        }
        // A 24 dp square; without the guide it has no background, so it is invisible but still
        // takes touches.
        int size = ScreenUtils.dipToPx(this, 24);
        View view = new View(this);
        if (guide) {
            view.setBackgroundResource(R.drawable.red_dot);
            // After 3000 ms this method runs again with false, keeping the spot only if a
            // recording still needs it.
            CommonExecutors.MAIN_HANDLER.postDelayed(hideGuideRunnable, 3000);
        }
        // Returns true for each event, so touches stop here; only a down during a recording stops
        // it.
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && CaptureManager.getInstance(this).isRecording()) {
                CaptureManager.getInstance(this).stopRecording();
            }
            return true;
        });
        // Left gives x = 0; otherwise the square's right edge meets the screen's, e.g. a 1080 px
        // screen and a 72 px square give x = 1008.
        int x = ScreenshotSettings.stopVideoRecordingHiddenOverlayLeftPosition.getValue() ? 0
                : ScreenUtils.getScreenWidth(this) - size;
        // No extra flags, so unlike the flash window this spot takes touches.
        addView(view, size, size, x, 0, 0);
        hiddenOverlayView = view;
    }

    /** Shows the preview of the last capture with the white flash, and hides both later. */
    public void showPreview() {
        // The capture is held only weakly, so once it is collected the preview is skipped.
        Bitmap bitmap = previewBitmapRef == null ? null : previewBitmapRef.get();
        if (bitmap == null || !Settings.canDrawOverlays(this)) {
            return;
        }
        if (fadingView == null) {
            fadingView = new View(this);
            fadingView.setBackgroundColor(Color.WHITE);
            addView(fadingView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        if (popupView == null) {
            popupView = createPopupView();
        }
        ((ImageView) popupView.findViewById(R.id.overlay_preview_image)).setImageBitmap(bitmap);
        popupView.setVisibility(View.VISIBLE);
        // A 300 ms flash that peaks at 0.8 alpha halfway through, about 150 ms in.
        ObjectAnimator flash = ObjectAnimator.ofFloat(fadingView, View.ALPHA, 0f, 0.8f, 0f).setDuration(300);
        flash.addListener(new OverlayAnimatorListener(this));
        flash.start();
        // Removing before posting restarts the timer, so a second capture keeps the preview up for
        // the full time from its own moment.
        CommonExecutors.MAIN_HANDLER.removeCallbacks(hideViewsRunnable);
        CommonExecutors.MAIN_HANDLER.postDelayed(hideViewsRunnable, ScreenshotSettings.toastDurationMillis.getValue());
    }

    @SuppressLint("ClickableViewAccessibility")
    public ImageView createIconView() {
        // Stored sizes 2, 1, 0, 3, 4 run from the smallest to the largest.
        int[] sizesDp = {48, 42, 36, 56, 64};
        int type = ScreenshotSettings.iconSizeType.getValue();
        // Out-of-range stored values fall back to index 0, 48 dp; e.g. type 4 gives 64 dp, which
        // is 128 px at density 2.
        int size = ScreenUtils.dipToPx(this, sizesDp[type >= 0 && type < sizesDp.length ? type : 0]);
        ImageView view = new ImageView(this);
        // Starts with the first icon, so an unmatched stored id still shows an image; the loop
        // then switches to the matching one.
        view.setImageResource(OverlayIcon.values()[0].getIconResId());
        for (OverlayIcon icon : OverlayIcon.values()) {
            if (icon.getId() == ScreenshotSettings.overlayIconId.getValue()) {
                view.setImageResource(icon.getIconResId());
            }
        }
        // iconAlpha is a percentage with a floor of 10, e.g. 0 gives 0.1 and 75 gives 0.75, so the
        // icon never fully vanishes.
        view.setAlpha(Math.max(10, ScreenshotSettings.iconAlpha.getValue()) / 100f);
        view.setOnClickListener(new OverlayClickListener(this));
        view.setOnLongClickListener(new OverlayLongClickListener(this));
        // The returned params are the ones the drag below moves and saves.
        WindowManager.LayoutParams params = addView(view, size, size, ScreenshotSettings.iconPositionX.getValue(),
                ScreenshotSettings.iconPositionY.getValue(), 0);
        // Touch slop in pixels: a move shorter than this still counts as a tap.
        int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false for each event, so the click and long-click listeners still see
                // the gesture.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are screen-based, so they stay steady while the window
                        // moves under the finger.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        // Once a drag has started, skipNextClick keeps it going even below the
                        // slop; a locked icon never moves.
                        if (!ScreenshotSettings.lockOverlayIcon.getValue() && (skipNextClick || Math.hypot(dx, dy) > slop)) {
                            skipNextClick = true;
                            // Cancelling the pending long press keeps a drag from firing the
                            // long-click action.
                            v.cancelLongPress();
                            // E.g. a start of (100, 300) and a move of (40, -20) puts the window
                            // at (140, 280).
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            windowManager.updateViewLayout(v, params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Saved only after a drag, so a plain tap leaves the stored position
                        // alone; skipNextClick stays set here.
                        if (skipNextClick) {
                            ScreenshotSettings.iconPositionX.setValue(params.x);
                            ScreenshotSettings.iconPositionY.setValue(params.y);
                        }
                        break;
                }
                return false;
            }
        });
        return view;
    }

    public View createPopupView() {
        // Buttons are 40 dp squares.
        int buttonSize = ScreenUtils.dipToPx(this, 40);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        int padding = ScreenUtils.dipToPx(this, 6);
        layout.setPadding(padding, padding, padding, padding);
        ImageView preview = new ImageView(this);
        preview.setId(R.id.overlay_preview_image);
        preview.setAdjustViewBounds(true);
        // At most a quarter of the screen width wide and half of it tall, e.g. 270 by 540 px on a
        // 1080 px wide screen.
        preview.setMaxWidth(ScreenUtils.getScreenWidth(this) / 4);
        preview.setMaxHeight(ScreenUtils.getScreenWidth(this) / 2);
        layout.addView(preview);
        LinearLayout buttons = new LinearLayout(this);
        // The folder button is optional; close is always added.
        if (ScreenshotSettings.showOverlayFolder.getValue()) {
            ImageView folder = new ImageView(this);
            folder.setImageResource(R.drawable.ic_overlay_folder);
            folder.setOnClickListener(new FolderClickListener(this));
            buttons.addView(folder, buttonSize, buttonSize);
        }
        ImageView close = new ImageView(this);
        close.setImageResource(R.drawable.ic_overlay_close);
        close.setOnClickListener(new CloseOverlayClickListener(this));
        buttons.addView(close, buttonSize, buttonSize);
        layout.addView(buttons);
        // Placed 16 dp from the left and 96 dp from the top.
        addView(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                ScreenUtils.dipToPx(this, 16), ScreenUtils.dipToPx(this, 96), 0);
        return layout;
    }

    public WindowManager.LayoutParams addView(View view, int width, int height, int x, int y, int extraFlags) {
        // Every overlay window uses the application overlay type and never takes key focus;
        // FLAG_LAYOUT_NO_LIMITS lets a window sit partly off screen, as a dragged icon can.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | extraFlags,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the top-left corner, which the icon drag
        // and the stored position rely on.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        windowManager.addView(view, params);
        return params;
    }

    public void removeView(View view) {
        if (view != null) {
            // removeViewImmediate throws IllegalArgumentException for a view that is not attached;
            // that case is ignored so callers can remove without checking.
            try {
                windowManager.removeViewImmediate(view);
            } catch (IllegalArgumentException notAttached) {
            }
        }
    }
}
