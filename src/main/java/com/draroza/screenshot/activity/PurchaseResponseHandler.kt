package com.draroza.screenshot.activity

import app.billing.BillingManager
import app.viewer.ImageCollage
import lifecycle.ActivityDelegate

/**
 * kind 0: the combine options were chosen; combines the picked images (data, Uri strings).
 * Any other kind: the remove-ads purchase checked out, so the ads are removed.
 */
class PurchaseResponseHandler(
    val kind: Int,
    val target: Any,
    val data: Any,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                ImageCollage.CombineDialogs.startCombine(
                    activity.activity, ActivityDelegate(activity), data as ArrayList<String>,
                    result as ImageCollage.CombineOption
                )
            }
            else -> BillingManager.updateAdFreeState(true)
        }
    }
}
