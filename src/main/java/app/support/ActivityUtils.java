/*
 * Reports whether an Activity can no longer be used, treating null as gone; isFinishingOrDestroyed
 * is an alias of isActivityGone.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.menu.BaseActivity;

public final class ActivityUtils
{
    @SuppressLint("NewApi")
    public static boolean isActivityGone(Activity activity) {
        if (activity == null) {
            return true;
        }
        // isDestroyed is missing before API 17, where the call throws NoSuchMethodError and the
        // BaseActivity or isFinishing fallbacks decide.
        try {
            return (activity.isFinishing() || activity.isDestroyed());
        } catch (NoSuchMethodError nse) {}
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isDestroyedOrFinishing();
        }
        return activity.isFinishing();
    }

    public static boolean isFinishingOrDestroyed(Activity activity) {
        return isActivityGone(activity);
    }

}
