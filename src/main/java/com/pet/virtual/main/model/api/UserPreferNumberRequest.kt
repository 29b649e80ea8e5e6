package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a user's received-like count and feed count.
 */
@ActionValue("pet.user.app.preferNumber")
class UserPreferNumberRequest(
    /**
     * 用户id
     */
    var userId: String? = null
) : BaseApiModel()
