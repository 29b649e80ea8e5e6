package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of the replies to the top-level comment originCommentId of the post
 * userFeedId.
 */
@ActionValue("pet.user.app.feed.commentReplyPage")
class PetCircleQueryFeedCommentReplyPageRequest : BaseApiModel() {
    // 帖子id
    var userFeedId: String? = null
    // 一级评论id
    var originCommentId: String? = null
    // 页数
    var curPage: Int? = null
    // 每页数量
    var pageSize: Int? = null
}
