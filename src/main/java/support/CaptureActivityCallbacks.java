/*
 * Registers a new screen-capture callback on each activity as it starts and unregisters it when it
 * stops, keeping each pair in a map keyed by activity so stop can find the exact callback to
 * remove.
 */
package support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.screenshot.util.ScreenshotUtils;

/**
 * Android 14+: while a screen of the app is in front, a system screenshot taken of it is noted as
 * an analytics event (Activity.ScreenCaptureCallback).
 */
public class CaptureActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds only activities between start and stop; lifecycle callbacks arrive on the main thread,
     * the one thread touching it.
     */
    private final Map<Activity, Activity.ScreenCaptureCallback> callbacks = new HashMap<>();

    @Override
    public void onActivityStarted(Activity activity) {
        // Built anew on each start; it uses the activity only to reach the application context
        // when a capture is noted.
        Activity.ScreenCaptureCallback callback =
                () -> ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "system_screenshot_of_app");
        callbacks.put(activity, callback);
        // The main executor runs the callback on the main thread.
        activity.registerScreenCaptureCallback(activity.getMainExecutor(), callback);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Activity.ScreenCaptureCallback callback = callbacks.remove(activity);
        // Null when stop arrives with no recorded start; then there is nothing to unregister.
        if (callback != null) {
            activity.unregisterScreenCaptureCallback(callback);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
