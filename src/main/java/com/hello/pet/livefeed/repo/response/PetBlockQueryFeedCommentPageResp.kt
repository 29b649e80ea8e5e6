package com.hello.pet.livefeed.repo.response

/**
 * A page of a post's comments: total counts every comment and reply on the post, hasMore tells
 * whether a next page exists.
 */
class PetBlockQueryFeedCommentPageResp {
    var records: List<PetBlockFeedCommentEntity>? = null
    var total: Long = 0
    var hasMore: Boolean = false
}
