/*
 * Serves as the initializer handed to lazy, with invoke dispatching on kind. Kind 0 builds a
 * menu-id-to-method table by reflection. Any other kind drives a purchase through the billing
 * client: cached product details are used when present, otherwise they are queried first, and the
 * first result is cached before the flow launches.
 */
package app.menu

import app.billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.draroza.base.OnMenuClick
import java.lang.reflect.Method

/**
 * Lazy initializer: kind 0 maps menu ids to the [OnMenuClick] methods of a [MenuActivity],
 * any other kind launches or prepares the in-app purchase of a [BillingManager].
 */
class DeferredAction(
    val target: Any,
    val kind: Int
) : () -> Any {
    /**
     * Only methods declared directly on the runtime class are scanned, so annotated methods
     * inherited from a superclass are not found. When two methods share a menuId, the one put last
     * in reflection order wins.
     */
    private fun collectMenuHandlers() = HashMap<Int, Method>().apply {
        for (method in (target as MenuActivity).javaClass.declaredMethods) {
            method.getAnnotation(OnMenuClick::class.java)?.let {
                put(it.menuId, method)
            }
        }
    }

    private fun startPurchase() {
        with(target as BillingManager) {
            // Nothing happens once the activity is finishing or destroyed, so no purchase flow
            // starts on a screen that is going away.
            if (!activity.isDestroyedOrFinishing) {
                val details = productDetails
                if (details != null) {
                    launchPurchaseFlow(details)
                } else {
                    QueryProductDetailsParams.newBuilder().setProductList(
                        listOf(
                            Product.newBuilder().setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                        )
                    ).build().let {
                        // Only the first returned product is used. An empty list leaves
                        // productDetails null, so the next call queries again instead of
                        // launching.
                        billingClient.queryProductDetailsAsync(
                            it,
                            ProductDetailsResponseListener { _, list -> list.firstOrNull()?.let { productDetails = it; launchPurchaseFlow(it) } }
                        )
                    }
                }
            }
        }
    }

    override fun invoke(): Any = when (kind) {
        0 -> collectMenuHandlers()
        else -> {
            startPurchase()
            // Unit gives the purchase branch a value for the Any return type that lazy needs.
            Unit
        }
    }
}
