package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the adoption progress (cat house data) of one user.
 */
@ActionValue("pet.user.app.adoptProgress")
class AdoptProgressRequest : BaseApiModel() {

    /**
     * 用户id
     */
    var userId: String? = null
}
