package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/**
 * The cashier's pre-order answer that a pay module gets under "preOrderInfo": the channel code,
 * the status so far (success, processing, fail), what the channel needs to pay (credential.params
 * or extra) and the orders paid for.
 */
class ComponentData : Serializable {
    var channel: String? = null
    var status: String? = null
    var credential: CredentialData? = null
    var extra: Map<String, Any?>? = null
    var orders: List<OrderInfoBean>? = null
    var payFailMsg: String? = null
}
