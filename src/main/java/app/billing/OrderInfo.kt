package app.billing

/**
 * data for order info
 */
open class OrderInfo constructor(val orderInfo: String)
