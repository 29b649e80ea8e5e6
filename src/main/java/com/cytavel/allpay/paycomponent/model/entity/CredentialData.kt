package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/**
 * params: the order string the channel's app or SDK pays.
 */
class CredentialData : Serializable {
    var params: String? = null
}
