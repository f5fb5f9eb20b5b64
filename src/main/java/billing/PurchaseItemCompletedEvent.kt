package billing

/**
 * Posted on the event bus once the remove-ads purchase is done, so open screens drop their ads.
 */
class PurchaseItemCompletedEvent
