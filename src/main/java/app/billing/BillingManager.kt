/*
 * Wraps a Play Billing client for one activity and handles the purchase and restore of a single
 * product, productId. The init block builds the client with this object as its purchase listener
 * and registers the object as a lifecycle observer, so onDestroy closes the connection. Every call
 * that needs the billing service goes through runWhenReady. That method runs the action at once
 * when the client is connected. Otherwise it starts a connection and lets BillingResultCallback
 * run the action after setup returns OK. Purchase results reach onPurchasesUpdated, which
 * acknowledges purchased items and records ad-free state through the companion's
 * updateAdFreeState.
 */
package app.billing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.firebase.analytics.FirebaseAnalytics
import app.menu.BaseActivity
import app.support.ToastUtils
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.draroza.screenshot.R
import concurrent.task.AsyncSettings

class BillingManager(val activity: BaseActivity) : PurchasesUpdatedListener, LifecycleObserver {

    @JvmField
    val billingClient: BillingClient
    /**
     * Only purchases whose product list contains this ID affect ad-free state; other products in
     * an update are ignored.
     */
    val productId = "android.remove_ads"
    var productDetails: ProductDetails? = null

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        list: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        when (responseCode) {
            // Code 7 is ITEM_ALREADY_OWNED in BillingClient, so purchases are re-queried with
            // forceRefresh instead of being treated as a new buy.
            7 -> queryPurchases(true)

            0 -> {
                // An OK result with a null list ends handling without changing ad-free state.
                list ?: return
                for (purchase in list) {
                    if (purchase.products.contains(productId)) {
                        val isValid =
                            purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                        if (isValid) {
                            acknowledgePurchase(purchase)
                            FirebaseAnalytics.getInstance(activity).logEvent("inapp_purchase_done", null)
                        }
                        // This runs for every matching purchase, so a pending purchase writes
                        // false, and when several purchases match, the last one decides.
                        updateAdFreeState(isValid)
                    }
                }
            }
        }
    }

    fun queryPurchases(forceRefresh: Boolean) {
        FirebaseAnalytics.getInstance(activity).logEvent("inapp_purchase_check", null)
        // showErrors is false, so a failed connection during this check shows no toast.
        runWhenReady(false, QueryPurchasesAction(this, forceRefresh))
    }

    fun launchPurchaseFlow(details: ProductDetails?) {
        // Null details return without starting a flow or showing an error.
        if (details == null) {
            return
        }

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        val responseCode =
            billingClient.launchBillingFlow(activity, billingFlowParams)

        when (responseCode.responseCode) {
            0 -> {
                // success
            }

            7 -> {
                queryPurchases(true)
            }

            else -> {
                // Any code other than OK or already-owned is shown to the user as a toast with the
                // code and debug message.
                showBillingError(responseCode)
            }
        }
    }


    fun acknowledgePurchase(purchase: Purchase) {
        // Only unacknowledged purchases are sent, and the empty listener ignores the response, so
        // a failed acknowledgement is not retried here.
        if (purchase.isAcknowledged.not()) {
            val purchaseToken = purchase.purchaseToken
            requireNotNull(purchaseToken) { "Purchase token must be set" }
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { }
            billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener)
        }
    }

    /**
     * When connected, the action runs synchronously on the caller's thread. When not, each call
     * starts its own connection attempt with its own callback, and the action runs only if that
     * setup succeeds.
     */
    fun runWhenReady(showErrors: Boolean, action: () -> Any?) {
        val stateReady =
            billingClient.connectionState == BillingClient.ConnectionState.CONNECTED
        if (stateReady) {
            action.invoke()
        } else {
            billingClient.startConnection(
                BillingResultCallback(
                    action,
                    showErrors,
                    this
                )
            )
        }
    }

    class BillingResultCallback(
        val action: () -> Any?,
        val showErrors: Boolean,
        val manager: BillingManager
    ) : BillingClientStateListener {

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            when (billingResult.responseCode) {
                // Only an OK setup runs the action; on any other code the action is dropped, and a
                // toast appears only when showErrors is set.
                0 -> action.invoke()
                else -> {
                    if (showErrors) {
                        manager.showBillingError(billingResult)
                    }
                }
            }
        }

        /**
         * Nothing reconnects here; the next runWhenReady call reconnects, because the state is no
         * longer CONNECTED.
         */
        override fun onBillingServiceDisconnected() {
        }
    }

    /**
     * The message looks like "<purchase_fail_generic> (code: 3 text)"; a null result gives "(code:
     * null null)".
     */
    fun showBillingError(billingResult: BillingResult?) {
        val message = activity.getString(R.string.purchase_fail_generic) +
                " (code: ${
                    billingResult?.responseCode
                } ${billingResult?.debugMessage})"
        ToastUtils.showToast(0, message, false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection()
        }
    }

    init {
        // Pending purchases are enabled for one-time products, so PENDING purchases are delivered
        // too and reach updateAdFreeState as false.
        billingClient = BillingClient.newBuilder(activity.applicationContext)
            .setListener(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .build()

        activity.lifecycle.addObserver(this)
    }

    companion object {
        /**
         * A false value only writes the flag, while a true value also queues AdFreeSettingsTask on
         * AsyncSettings.SETTINGS.
         */
        fun updateAdFreeState(removed: Boolean) {
            RefundChecker.HAS_REMOVED_ADS.set(removed)
            if (removed) {
                AsyncSettings.SETTINGS.execute(AdFreeSettingsTask())
            }
        }
    }
}
