package com.cytavel.allpay.sign.model.entity

import java.io.Serializable

/**
 * A sign request: the flow (signType, see HBSignType) and what it needs (signParams), the
 * business and scene it belongs to, and for a sign-then-withhold the sign order and the withhold
 * order the server confirms.
 */
class SignContractBean : Serializable {
    var signType: String? = null
    var signParams: String? = null
    var businessType: String? = null
    var sceneType: String? = null
    var paySignOrderNo: String? = null
    var withholdOrderNo: String? = null
}
