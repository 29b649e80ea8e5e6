package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the subscription list of one user.
 */
@ActionValue("pet.user.app.subscribeList")
class SubscribeListRequest : BaseApiModel() {

    /**
     * 用户id
     */
    var userId: String? = null
}
