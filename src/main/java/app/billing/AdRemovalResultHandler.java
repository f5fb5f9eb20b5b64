/*
 * Callback for a JSON result that records the current time as the last refund check in
 * RefundChecker and, when built with showToast true, shows a toast from a string resource; it
 * returns Unit.
 */
package app.billing;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

import kotlin.Unit;

import app.support.ToastUtils;

public final class AdRemovalResultHandler implements Function1<Object, Unit> {
    public final boolean showToast;

    public AdRemovalResultHandler(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public final Unit invoke(Object obj) {
        // The cast throws ClassCastException if the argument is not a JSONObject, and this happens
        // before the time is written.
        JSONObject json = (JSONObject) obj;
        RefundChecker.REFUND_CHECK_TIME.setValue(System.currentTimeMillis());
        if (this.showToast) {
            ToastUtils.showToastResource(2131886293, false);
        }
        return Unit.INSTANCE;
    }
}
