package com.pet.circle.main.model

/**
 * The server's OSS signature of the content sent.
 */
class OssGetSignatureResp {
    var signature: String? = null
}
