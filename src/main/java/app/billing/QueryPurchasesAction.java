package app.billing;

import core.Unit;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzbt;
import com.google.android.gms.internal.play_billing.zzie;

import billingcore.BillingConnection;
import billingcore.QueryPurchasesCall;

import functions.Action;

import timeouts.QueryPurchasesTimeout;

/**
 * Queries purchases through the billing connection and reports the outcome to a
 * PurchaseUpdateHandler built with forceRefresh.
 */
public final class QueryPurchasesAction implements Action {
    public final BillingManager controller;
    public final boolean forceRefresh;

    public QueryPurchasesAction(BillingManager controller, boolean forceRefresh) {
        this.controller = controller;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object invoke() {
        BillingManager controller = this.controller;
        BillingConnection billingClient = controller.billingClient;
        PurchaseUpdateHandler handler = new PurchaseUpdateHandler(controller, this.forceRefresh);
        // Runs the query with a 30000 ms (30 s) timeout. QueryPurchasesTimeout gets the same
        // handler, so the timeout path reports to it.
        if (BillingConnection.executeAsync(new QueryPurchasesCall(billingClient, handler), 30000L,
                new QueryPurchasesTimeout(billingClient, handler),
                billingClient.uiThreadHandler(), billingClient.executor()) == null) {
            // When executeAsync returns null, the handler is still called with the timeout result,
            // so it receives an outcome either way.
            BillingResult result = billingClient.timeoutResult();
            billingClient.logBillingResult(9, result, zzie.MISSING_RESULT_FROM_EXECUTE_ASYNC);
            handler.onPurchasesUpdated(result, zzbt.zzk());
        }
        return Unit.INSTANCE;
    }
}
