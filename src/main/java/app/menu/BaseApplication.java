package app.menu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.util.AppUtils;

/**
 * Application base: keeps the running instance, the activity in front (for screens and ads that
 * need one) and the factory of the shared database that SharedRegistry hands out.
 */
public abstract class BaseApplication extends Application {

    public interface ServiceFactory {
        Object create();
    }

    public static BaseApplication instance;

    /** The most recently started or resumed activity; null once it is destroyed. */
    public static Activity currentActivity;

    public static ServiceFactory serviceFactory = () -> instance.getDatabase();

    public abstract Object getDatabase();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtils.initAppContext(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }
}
