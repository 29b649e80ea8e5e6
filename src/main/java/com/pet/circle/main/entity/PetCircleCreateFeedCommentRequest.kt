package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Writes a comment (commentType 3) on a post, or a reply (commentType 5) to the comment
 * replyCommentId, whose top-level comment is originCommentId. The reply is the new comment.
 */
@ActionValue("pet.user.app.feed.createComment")
class PetCircleCreateFeedCommentRequest(
    // 3: 评论, 5: 回复
    var commentType: Int? = null,
    // 发帖用户id
    var feedUserId: String? = null,
    // 帖子id
    var userFeedId: String? = null,
    // 内容
    var content: String? = null,
    // 被回复用户id
    var replyUserId: String? = null,
    // 被回复评论id
    var replyCommentId: String? = null,
    // 一级评论id
    var originCommentId: String? = null,
) : BaseApiModel()
