/*
 * Consumes one billing purchase. invoke reads the token from the stored Purchase and puts it in a
 * ConsumeRequest. It then passes the request to the controller's billing client together with an
 * object built from the controller and the purchaseToken field given to the constructor.
 */
package app.billing;

import params.ConsumeRequest;

import core.Unit;

import com.android.billingclient.api.Purchase;

import functions.Action;

public final class ConsumePurchaseAction implements Action {
    public final Purchase purchase;
    public final BillingManager controller;
    public final String purchaseToken;

    public ConsumePurchaseAction(Purchase purchase, BillingManager controller, String purchaseToken) {
        this.purchase = purchase;
        this.controller = controller;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final Object invoke() {
        String purchaseToken = this.purchase.getPurchaseToken();
        // A purchase without a token fails here with IllegalArgumentException, before the billing
        // client is contacted.
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        } else {
            ConsumeRequest params = new ConsumeRequest();
            params.purchaseToken = purchaseToken;
            BillingManager controller = this.controller;
            // This call uses the constructor's purchaseToken field, not the token just read from
            // the purchase.
            controller.billingClient.consumeAsync(params, new com.google.android.datatransport.runtime.scheduling.jobscheduling.i(controller, this.purchaseToken));
            return Unit.INSTANCE;
        }
    }
}
