package startup;

import android.app.Activity;

import prefs.AppPrefs;

/**
 * The daily start-up load, run in the background: loads the start-up data and notes the time, so
 * the next load is due a day later.
 */
public final class StartupLoader implements Runnable {

    public final Activity activity;

    public StartupLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StartupState.load(activity.getApplicationContext());
        AppPrefs.lastStartupLoadTime.setValue(System.currentTimeMillis());
    }
}
