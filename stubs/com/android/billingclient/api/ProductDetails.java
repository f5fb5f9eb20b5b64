// Stand-in for Play Billing (com.android.billingclient, not served on Maven Central); see BillingClient.
package com.android.billingclient.api;

/** The stand-in offers no product, so nothing makes one. */
public final class ProductDetails {
    private ProductDetails() { }
}
