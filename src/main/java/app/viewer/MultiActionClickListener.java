package app.viewer;

import android.content.Context;
import android.content.DialogInterface;

import com.draroza.screenshot.activity.MainActivity;
import com.draroza.screenshot.activity.StitchActivity;

import app.billing.OrderInfo;
import app.screenshot.util.ScreenshotUtils;
import app.support.ToastUtils;
import kotlin.jvm.functions.Function0;

/**
 * Dialog button handler shared by several dialogs; the kind selects the action.
 *
 * kind 0 - passes the URL placeholder on to ClipboardHelper
 * kind 1 - runs the given callback
 * kind 2 - copies the text to the clipboard
 * kind 3 - copies the order info to the clipboard
 * kind 4 - confirms in MainActivity
 * kind 5 - finishes StitchActivity
 */
public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;

    public MultiActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The type of target depends on the kind; a mismatch throws ClassCastException on click.
        Object ref = this.target;
        switch (this.kind) {
            case 0:
                // The title argument is null; the text is the literal placeholder.
                ClipboardHelper.copyText((Context) ref, null, "#__URL__");
                return;
            case 1:
                ((Function0) ref).invoke();
                return;
            case 2:
                ScreenshotUtils.copyToClipboard((String) ref);
                // Shows the same confirmation message as kind 3.
                ToastUtils.showToastResource(2131886293, false);
                return;
            case 3:
                ScreenshotUtils.copyToClipboard(((OrderInfo) ref).getOrderInfo());
                ToastUtils.showToastResource(2131886293, false);
                return;
            case 4:
                ((MainActivity) ref).enableAccessibilityService();
                return;
            // Every kind above 4 treats target as a StitchActivity.
            default:
                int defaultIndex = StitchActivity.DEFAULT_INDEX;
                ((StitchActivity) ref).finish();
                return;
        }
    }
}
