package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Likes the post userFeedId written by feedUserId; the reply is the post's list of likers.
 */
@ActionValue("pet.user.app.feed.prefer")
class PetCircleFeedPreferRequest : BaseApiModel() {
    // 帖子id
    var userFeedId: String? = null
    // 发帖用户id
    var feedUserId: String? = null
}
