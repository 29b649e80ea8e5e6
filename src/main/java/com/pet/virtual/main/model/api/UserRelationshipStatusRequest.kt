package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the relation between the viewer (userId) and another user (targetUserId).
 */
@ActionValue("pet.user.app.relationshipStatus")
class UserRelationshipStatusRequest(
    /**
     * 查看者用户id
     */
    var userId: String? = null,
    /**
     * 被查看用户id
     */
    var targetUserId: String? = null
) : BaseApiModel()
