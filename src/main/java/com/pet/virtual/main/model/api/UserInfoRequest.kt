package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the profile of the logged-in user; userId may be left null.
 */
@ActionValue("pet.user.app.userInfo")
class UserInfoRequest(
    /**
     * 用户id
     */
    var userId: String? = null
) : BaseApiModel()
