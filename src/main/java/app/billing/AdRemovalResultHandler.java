package app.billing;

import functions.Function1;

import org.json.JSONObject;

import core.Unit;

import app.support.ToastUtils;

/**
 * Ignores the JSON payload. It records now as the refund-check time, which restarts
 * RefundChecker's 24-hour window.
 */
public final class AdRemovalResultHandler implements Function1 {
    public final boolean showToast;

    public AdRemovalResultHandler(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public final Object invoke(Object obj) {
        JSONObject json = (JSONObject) obj;
        RefundChecker.REFUND_CHECK_TIME.setValue(System.currentTimeMillis());
        if (this.showToast) {
            ToastUtils.showToastResource(2131886293, false);
        }
        return Unit.INSTANCE;
    }
}
