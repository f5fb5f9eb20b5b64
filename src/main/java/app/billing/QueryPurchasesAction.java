/*
 * Starts an asynchronous purchase query on the controller's BillingClient, limited to the INAPP
 * product type. invoke returns Unit at once; purchases arrive later, when the billing client calls
 * the handler.
 */
package app.billing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Queries the in-app purchases through the billing client and reports the outcome to a
 * PurchaseUpdateHandler built with forceRefresh.
 */
public final class QueryPurchasesAction implements Function0<Unit> {
    public final BillingManager controller;
    public final boolean forceRefresh;

    public QueryPurchasesAction(BillingManager controller, boolean forceRefresh) {
        this.controller = controller;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Unit invoke() {
        BillingManager controller = this.controller;
        BillingClient billingClient = controller.billingClient;
        // A new handler per call, so each query keeps the forceRefresh value of the action that
        // started it.
        PurchaseUpdateHandler handler = new PurchaseUpdateHandler(controller, this.forceRefresh);
        // The method reference adapts onPurchasesUpdated to the listener that queryPurchasesAsync
        // expects.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                handler::onPurchasesUpdated);
        return Unit.INSTANCE;
    }
}
