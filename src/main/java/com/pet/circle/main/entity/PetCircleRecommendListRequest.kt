package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for users recommended to userId for following; type 0 is the row above the follow feed,
 * 1 the full list shown when userId follows nobody.
 */
@ActionValue("pet.user.app.feed.recommendList")
class PetCircleRecommendListRequest : BaseApiModel() {
    // 0: 关注流头部, 1: 无关注时整页
    var type: Int? = null
    // 用户id
    var userId: String? = null
}
