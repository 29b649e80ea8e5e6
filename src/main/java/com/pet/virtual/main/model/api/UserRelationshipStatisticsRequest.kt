package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a user's follow/fans statistics; type is 1 for the own profile and 2 for another
 * user's.
 */
@ActionValue("pet.user.app.relationshipStatistics")
class UserRelationshipStatisticsRequest(
    /**
     * 用户id
     */
    var userId: String? = null,
    /**
     * 1: 自己, 2: 他人
     */
    var type: Int? = null
) : BaseApiModel()
