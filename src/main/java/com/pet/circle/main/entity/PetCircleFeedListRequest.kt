package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of pet-circle posts: everyone's when userId is null or empty, else the posts
 * of that user only.
 */
@ActionValue("pet.user.app.feed.list")
class PetCircleFeedListRequest : BaseApiModel() {
    // 发帖用户id
    var userId: String? = null
    // 页数
    var curPage: Int? = null
    // 每页数量
    var pageSize: Int? = null
}
