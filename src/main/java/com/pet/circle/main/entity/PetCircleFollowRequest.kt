package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Follows (type 1) or unfollows (type 2) followUserId on behalf of userId.
 */
@ActionValue("pet.user.app.feed.follow")
class PetCircleFollowRequest : BaseApiModel() {
    // 用户id
    var userId: String? = null
    // 被关注用户id
    var followUserId: String? = null
    // 1: 关注, 2: 取消关注
    var type: Int? = null
}
