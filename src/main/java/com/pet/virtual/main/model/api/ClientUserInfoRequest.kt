package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for another user's profile: userId is the viewed user, queryId the viewer.
 */
@ActionValue("pet.user.app.clientUserInfo")
class ClientUserInfoRequest(
    /**
     * 被查看用户id
     */
    var userId: String? = null,
    /**
     * 查看者用户id
     */
    var queryId: String? = null
) : BaseApiModel()
