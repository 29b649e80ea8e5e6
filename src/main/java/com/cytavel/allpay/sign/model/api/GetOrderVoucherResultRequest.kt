package com.cytavel.allpay.sign.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks the status of an order voucher (a Zhima pay-after-use or freeze order).
 */
@ActionValue("alphapay.ordervoucher.query")
class GetOrderVoucherResultRequest : BaseApiModel() {
    var orderVoucherNo: String? = null
}
