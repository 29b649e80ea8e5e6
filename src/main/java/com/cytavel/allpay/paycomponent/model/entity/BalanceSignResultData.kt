package com.cytavel.allpay.paycomponent.model.entity

/**
 * signResult: "Y" once the balance auto-debit agreement is signed.
 */
class BalanceSignResultData {
    var signResult: String? = null
}
