package com.hello.pet.livefeed.repo.response

/**
 * One comment on a post. A reply carries the comment it sits under (parentId) and the user it
 * answers (replyUserId, replyNickname); a comment on the post counts its replies in replyCount.
 */
class PetBlockFeedCommentEntity {
    var id: String? = null
    var feedId: String? = null
    var userId: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var content: String? = null
    var createTime: Long = 0
    var parentId: String? = null
    var replyUserId: String? = null
    var replyNickname: String? = null
    var replyCount: Int = 0
}
