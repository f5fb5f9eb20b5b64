package listeners;

import android.app.Activity;
import android.app.Dialog;

import app.support.ToastUtils;
import concurrent.task.SafeCallback;

/**
 * Ends a report sent from a screen: closes its progress dialog, tells the outcome and, once the
 * report is sent, closes the screen.
 */
public final class ReportResultCallback extends SafeCallback<Object> {

    public final Activity activity;
    public final Dialog dialog;
    public final int kind;

    public ReportResultCallback(Activity activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void handleSuccess(Object data) {
        dialog.dismiss();
        ToastUtils.showToast(0, "Report sent. Thank you!", false);
        activity.finish();
    }

    @Override
    public void handleError(Exception e) {
        dialog.dismiss();
        ToastUtils.showToast(0, "The report could not be sent", false);
    }
}
