package com.hello.pet.livefeed.repo.response

/**
 * A page of a comment's replies: total counts the comment's replies, hasMore tells whether a next
 * page exists.
 */
class PetBlockQueryFeedCommentReplyPageResp {
    var records: List<PetBlockFeedCommentEntity>? = null
    var total: Long = 0
    var hasMore: Boolean = false
}
