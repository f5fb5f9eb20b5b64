package billing

import app.billing.OrderInfo

/**
 * Posted on the event bus when the remove-ads purchase was refunded; the order id is shown.
 */
class PurchaseRefundedEvent(val orderId: String) : OrderInfo(orderId)
