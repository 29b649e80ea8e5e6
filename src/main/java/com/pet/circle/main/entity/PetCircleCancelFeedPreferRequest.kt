package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Takes back the like on the post userFeedId written by feedUserId; the reply is the post's list
 * of likers.
 */
@ActionValue("pet.user.app.feed.cancelPrefer")
class PetCircleCancelFeedPreferRequest : BaseApiModel() {
    // 帖子id
    var userFeedId: String? = null
    // 发帖用户id
    var feedUserId: String? = null
}
