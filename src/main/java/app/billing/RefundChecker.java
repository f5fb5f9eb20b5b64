/*
 * Decides whether the promo purchase needs a refund check, using two persisted settings: the time
 * of the last successful verification and the removed-ads flag. A stored time of 0 always triggers
 * verification. Otherwise verification repeats at most once per 24 hours, and only while the flag
 * is set. Each successful verification stores the current time.
 */
package app.billing;

import settings.BooleanSetting;
import settings.LongSetting;

import app.support.LicenseVerifier;

public final class RefundChecker {

    public static final LongSetting REFUND_CHECK_TIME = new LongSetting("checkRefundPurchaseTime");

    public static final BooleanSetting HAS_REMOVED_ADS = new BooleanSetting("hasRemovedAdsItem", false);

    public static boolean shouldCheckRefund() {
        // 0 is the first-check path: the result is the inverse of verifyResponse, so a failed
        // verification means a check is due.
        if (REFUND_CHECK_TIME.getValue() == 0L) {
            boolean verified = LicenseVerifier.verifyResponse(LicenseVerifier.PROMO_PRODUCT.getValue());
            if (verified) {
                REFUND_CHECK_TIME.setValue(System.currentTimeMillis());
            }
            return !verified;
        } else if (HAS_REMOVED_ADS.getValue()) {
            // 86400000 ms is 24 hours; for example, a stamp 3,600,000 ms old gives false without
            // verifying. Math.abs treats a stamp up to a day in the future the same way.
            if (Math.abs(System.currentTimeMillis() - REFUND_CHECK_TIME.getValue()) < 86400000L) {
                return false;
            } else {
                boolean verified = LicenseVerifier.verifyResponse(LicenseVerifier.PROMO_PRODUCT.getValue());
                if (verified) {
                    REFUND_CHECK_TIME.setValue(System.currentTimeMillis());
                }
                return !verified;
            }
        } else {
            // With the removed-ads flag unset there is nothing to check, so the answer is false.
            return false;
        }
    }
}
