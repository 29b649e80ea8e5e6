package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of the top-level comments of the post userFeedId.
 */
@ActionValue("pet.user.app.feed.commentPage")
class PetCircleQueryFeedCommentPageRequest : BaseApiModel() {
    // 帖子id
    var userFeedId: String? = null
    // 页数
    var curPage: Int? = null
    // 每页数量
    var pageSize: Int? = null
}
