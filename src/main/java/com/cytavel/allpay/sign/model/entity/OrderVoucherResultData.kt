package com.cytavel.allpay.sign.model.entity

/**
 * orderStatus: SUCCESS, FAIL, CLOSE, or anything else while pending.
 */
class OrderVoucherResultData {
    var orderVoucherNo: String? = null
    var orderStatus: String? = null
}
