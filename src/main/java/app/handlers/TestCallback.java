/*
 * Shows the result of a test task in a message dialog. An error shows only the exception message.
 * Success shows the returned text, which must be a String, followed by a line with the license
 * verifier's verdict on the promotion product value.
 */
package app.handlers;

import app.dialog2.DialogHelper;
import app.support.LicenseVerifier;
import com.draroza.base.activity.TestActivity;
import concurrent.task.SafeCallback;
import util.CloseableUtils;

public final class TestCallback extends SafeCallback {
    public final TestActivity activity;

    public TestCallback(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleError(Exception e) {
        DialogHelper.showMessageDialog(this.activity.activity, e.getMessage(), null);
    }

    @Override
    public final void handleSuccess(Object text) {
        DialogHelper.showMessageDialog(activity.activity,
                CloseableUtils.newBuilder((String) text, "\nhasPromotionKey=").append(LicenseVerifier.verifyResponse(LicenseVerifier.PROMO_PRODUCT.getValue())).toString(), null);
    }
}
