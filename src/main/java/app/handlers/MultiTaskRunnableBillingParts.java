package app.handlers;

// Play Billing library code (the timeout runnable of its async calls) that stood as kind 1 of
// MultiTaskRunnable. Nothing in the app builds it; kept out of the build.

import billing.BillingClientManager;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.j_2;
import com.google.android.gms.internal.play_billing.zzbt;
import com.google.android.gms.internal.play_billing.zzie;
import purchases.QueryResult;

final class MultiTaskRunnableBillingParts implements Runnable {
    public final Object target;
    public final Object data;

    public MultiTaskRunnableBillingParts(BillingClientManager data, j_2 target) {
        this.data = data;
        this.target = target;
    }

    @Override
    public final void run() {
        Object data = this.data;
        Object target = this.target;
        switch (1) {
            case 1:
                BillingClientManager billingClientManager = (BillingClientManager) data;

                j_2 callback = (j_2) target;

                zzie eventType = zzie.EXECUTE_ASYNC_TIMEOUT;

                com.android.billingclient.api.a_2 billingResult =
                        com.android.billingclient.api.b_2.k;

                // The timeout is logged as event 7 before the callback runs, so it is recorded
                // even if the callback throws.
                billingClientManager.logBillingEvent(7, billingResult, eventType);
                QueryResult result = new QueryResult(zzbt.zzk(), zzbt.zzk());
                callback.b(billingResult, result);
                break;
        }
    }
}
