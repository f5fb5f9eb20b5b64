/*
 * Processes purchases returned with a billing result for the manager's productId. Each matching
 * purchase in the PURCHASED state is acknowledged, and a PurchaseCheckTask is launched through
 * AsyncAction. That action has PurchaseResponseHandler for success, BillingErrorLogger for errors
 * and AdRemovalResultHandler for completion. When no purchase was handled, the ad-free flag is
 * cleared for an OK result only, and the refund check time is stamped.
 */
package app.billing

import app.support.ToastUtils
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.PurchaseCheckTask
import com.draroza.screenshot.activity.PurchaseResponseHandler
import concurrent.task.AsyncAction

class PurchaseUpdateHandler(
    val manager: BillingManager,
    val showResult: Boolean
) {
    fun onPurchasesUpdated(purchaseResult: BillingResult, purchasesList: List<*>) {
        // This becomes true once any matching purchase is PURCHASED, and it selects the fallback
        // branches below.
        var handled = false
        if (purchaseResult.responseCode == 0 /*BillingClient.BillingResponse.OK*/) {
            for (item in purchasesList) {
                // The cast throws ClassCastException if the list holds anything other than
                // Purchase objects.
                val purchase = item as Purchase
                if (purchase.products.contains(manager.productId)) {
                    val isValid = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    if (isValid) {
                        handled = true
                        manager.acknowledgePurchase(purchase)
                        AsyncAction.launch(
                            AsyncAction(
                                PurchaseCheckTask(
                                    1,
                                    manager,
                                    purchase
                                )
                            ).also {
                                it.onSuccess =
                                    PurchaseResponseHandler(
                                        1,
                                        manager,
                                        purchase
                                    )
                                it.onError = BillingErrorLogger()
                                it.onComplete = AdRemovalResultHandler(showResult)
                            }
                        )
                    }
                }
            }
            if (!handled) {
                // An OK result with nothing purchased clears ad-free state, while a non-OK result
                // leaves it as it was.
                BillingManager.updateAdFreeState(false)
            }
        }
        if (!handled) {
            // This is reached both for an OK result with no purchased item and for every non-OK
            // result.
            RefundChecker.REFUND_CHECK_TIME.set(System.currentTimeMillis())
            if (showResult) {
                ToastUtils.showToastResource(R.string.thank_purchase, false)
            }
        }
    }
}
