package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Deletes the comment commentId of the post userFeedId.
 */
@ActionValue("pet.user.app.feed.cancelComment")
class PetCircleCancelFeedCommentRequest : BaseApiModel() {
    // 帖子id
    var userFeedId: String? = null
    // 评论id
    var commentId: String? = null
}
