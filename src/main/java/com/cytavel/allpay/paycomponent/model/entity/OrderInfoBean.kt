package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/**
 * One order of a payment, as the server's status query knows it.
 */
class OrderInfoBean : Serializable {
    var orderId: String? = null
    var guid: String? = null
    var businessType: String? = null
}
