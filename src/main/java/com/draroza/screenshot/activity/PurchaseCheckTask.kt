package com.draroza.screenshot.activity

import app.viewer.ScreenshotExporter
import com.android.billingclient.api.Purchase
import org.json.JSONObject

/**
 * kind 0: after the PDF options, writes the picked images (data, Uri strings) into one PDF.
 * Any other kind: the background check of a remove-ads purchase (data, the Purchase), which
 * returns its details once it is bought, and fails while it is pending.
 */
class PurchaseCheckTask(
    val kind: Int,
    val target: Any,
    val data: Any,
) : () -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any = when (kind) {
        0 -> ScreenshotExporter.ExportDialogs.startExport(
            (target as MainActivity).activity, null, data as ArrayList<String>, null
        )
        else -> {
            val purchase = data as Purchase
            check(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) { "The purchase is not complete" }
            JSONObject()
                .put("orderId", purchase.orderId)
                .put("productId", purchase.products.firstOrNull())
                .put("purchaseToken", purchase.purchaseToken)
        }
    }
}
