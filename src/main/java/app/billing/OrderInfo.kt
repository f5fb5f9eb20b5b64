package app.billing

/**
 * data for order info
 */
class OrderInfo constructor(val orderInfo: String)
