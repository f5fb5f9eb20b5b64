/*
 * Toast helpers callable from any thread. Every entry point ends in showToast(int, String,
 * boolean), which builds the toast on the app context and shows it on the main thread. Resource
 * variants resolve the string first and start from the short duration, and the boolean then picks
 * the long one.
 */
package app.support;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import app.util.AppUtils;
import concurrent.task.CommonExecutors;

/**
 * Shows toasts from any thread on the application context. The flag asks for the long duration.
 * The shorter names that callers use hand on to showToastResource and showToast.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void showToastResource(int resId, boolean longDuration) {
        // The short duration is only a default: longDuration true turns it into LENGTH_LONG in
        // showToast.
        showToast(Toast.LENGTH_SHORT, AppUtils.getAppContext().getString(resId), longDuration);
    }

    public static void showResource(int resId, boolean longDuration) {
        showToastResource(resId, longDuration);
    }

    public static void showTextRes(int resId, boolean longDuration) {
        showToastResource(resId, longDuration);
    }

    public static void show(int resId, boolean longDuration) {
        showToastResource(resId, longDuration);
    }

    public static void showToast(int resId, boolean longDuration) {
        showToastResource(resId, longDuration);
    }

    public static void showText(int duration, String text, boolean longDuration) {
        showToast(duration, text, longDuration);
    }

    public static void showMessage(int duration, String text, boolean longDuration) {
        showToast(duration, text, longDuration);
    }

    public static void showToast(int duration, String text, boolean longDuration) {
        // Toast creation sits inside the runnable, so when called off the main thread the toast is
        // both built and shown after the post.
        Runnable show = () -> makeToast(AppUtils.getAppContext(), text, longDuration ? Toast.LENGTH_LONG : duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            CommonExecutors.MAIN_HANDLER.post(show);
        }
    }
}
