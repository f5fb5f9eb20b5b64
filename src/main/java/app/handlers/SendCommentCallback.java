/*
 * Handles the outcome of sending a comment. On success it clears the comment field, shows a
 * success toast, dismisses the given dialog and finishes the screen. On error it shows a failure
 * toast and dismisses the dialog, but it keeps the screen and the typed text.
 */
package app.handlers;

import android.app.Dialog;

import app.support.ToastUtils;
import com.draroza.base.activity.SendCommentActivity;
import com.draroza.screenshot.R;
import concurrent.task.SafeCallback;

public final class SendCommentCallback extends SafeCallback {
    public final SendCommentActivity activity;
    public final Dialog dialog;

    public SendCommentCallback(SendCommentActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void handleError(Exception e) {
        ToastUtils.showToastResource(R.string.result_comment_send_error, false);
        try {
            this.dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void handleSuccess(Object text) {
        this.activity.commentInput.setText("");
        ToastUtils.showToastResource(R.string.result_comment_send_success, false);
        try {
            // Any exception from dismiss is swallowed here, so a failed dismiss cannot stop finish
            // below from running.
            this.dialog.dismiss();
        } catch (Exception ignored) {
        }
        this.activity.finish();
    }
}
