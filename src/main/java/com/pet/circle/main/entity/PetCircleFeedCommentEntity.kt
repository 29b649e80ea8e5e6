package com.pet.circle.main.entity

import com.alibaba.fastjson.annotation.JSONField

/**
 * One comment or reply on a pet-circle post; commentType 3 is a comment, 5 a reply to a comment.
 */
class PetCircleFeedCommentEntity {
    var id: String? = null
    var userFeedId: String? = null
    var feedUserId: String? = null
    var commentUserId: String? = null
    var userName: String? = null
    var avatar: String? = null
    var replyUserId: String? = null
    var replyUserName: String? = null
    var originCommentId: String? = null
    var content: String? = null
    var commentType: Int? = null

    /**
     * 1 when the comment was written by the current user. The key is pinned because the accessors
     * are isSelf()/setSelf() and the value is not a boolean.
     */
    @get:JSONField(name = "isSelf")
    @set:JSONField(name = "isSelf")
    var isSelf: Int? = null
    var createTime: Long? = null
    var region: String? = null
}
