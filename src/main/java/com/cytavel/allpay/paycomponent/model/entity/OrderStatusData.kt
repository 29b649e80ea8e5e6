package com.cytavel.allpay.paycomponent.model.entity

/**
 * orderStatus: SUCCESS (paid), FAIL, or anything else while the order is unpaid.
 */
class OrderStatusData {
    var orderId: String? = null
    var orderStatus: String? = null
}
