package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the follow relation numbers of userId.
 */
@ActionValue("pet.user.app.feed.relationInfo")
class QueryRelationInfoRequest : BaseApiModel() {
    // 用户id
    var userId: String? = null
}
