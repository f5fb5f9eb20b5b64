package util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.draroza.screenshot.R;

/**
 * Shows the progress dialog of a task over an activity, after the task's delay, and dismisses it
 * when the task is done. One dialog at a time.
 */
public class DialogController {

    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Dialog dialog;
    public Runnable pendingShow;

    public DialogController(Activity activity) {
        this.activity = activity;
    }

    /** Returns the dialog at once; it appears after delayMillis unless dismissed before. */
    public Dialog showProgressDialog(Object task, int delayMillis) {
        dismissProgressDialog();
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.dialog_progress)
                .setCancelable(false)
                .create();
        dialog.create();
        this.dialog = dialog;
        pendingShow = () -> {
            pendingShow = null;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
            }
        };
        handler.postDelayed(pendingShow, Math.max(0, delayMillis));
        return dialog;
    }

    public void dismissProgressDialog() {
        if (pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
