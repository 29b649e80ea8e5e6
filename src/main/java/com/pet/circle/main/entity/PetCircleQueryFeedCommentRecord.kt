package com.pet.circle.main.entity

import com.alibaba.fastjson.annotation.JSONField

/**
 * One top-level comment of a post on the comment page, with the first of its replies
 * (commentReplyList) and the count of all its replies (commentReplyCount).
 */
class PetCircleQueryFeedCommentRecord {
    var id: String? = null
    var userFeedId: String? = null
    var feedUserId: String? = null
    var commentUserId: String? = null
    var userName: String? = null
    var avatar: String? = null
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
    var commentReplyList: ArrayList<PetCircleFeedCommentEntity>? = null
    var commentReplyCount: Int? = null
}
