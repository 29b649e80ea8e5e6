package com.pet.circle.main.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the OSS upload configuration (endpoint, bucket, key pair, public domain).
 */
@ActionValue("pet.user.app.oss.config")
class OssConfigRequest : BaseApiModel()
