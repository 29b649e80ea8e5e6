package com.pet.circle.main.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks the server to sign content, the string an OSS request is signed over.
 */
@ActionValue("pet.user.app.oss.signature")
class OssGetSignatureRequest : BaseApiModel() {
    // 待签名内容
    var content: String? = null
}
