package app.billing

import billing.PurchaseItemCompletedEvent
import tasks.Events

/**
 * Runs once the ads are removed: the open screens hear it on the event bus and drop their ads.
 */
class AdFreeSettingsTask : Runnable {
    override fun run() {
        Events.bus.post(PurchaseItemCompletedEvent())
    }
}
