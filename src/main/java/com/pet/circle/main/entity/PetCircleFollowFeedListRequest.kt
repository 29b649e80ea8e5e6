package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of the posts written by the users that userId follows.
 */
@ActionValue("pet.user.app.feed.followList")
class PetCircleFollowFeedListRequest : BaseApiModel() {
    // 用户id
    var userId: String? = null
    // 页数
    var curPage: Int? = null
    // 每页数量
    var pageSize: Int? = null
}
