package com.cytavel.allpay.paycomponent.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks the server whether an order is paid.
 */
@ActionValue("alphapay.order.status.query")
class GetOrderStatusRequest : BaseApiModel() {
    var orderId: String? = null
    var guid: String? = null
    var businessType: String? = null
    var sceneType: String? = null
    var channel: String? = null
    var channelOrderId: String? = null
}
