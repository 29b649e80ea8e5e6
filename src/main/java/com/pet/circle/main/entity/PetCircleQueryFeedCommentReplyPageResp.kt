package com.pet.circle.main.entity

/**
 * One page of the replies to a comment with its paging info; pages is the total page count.
 */
class PetCircleQueryFeedCommentReplyPageResp {
    var records: ArrayList<PetCircleFeedCommentEntity>? = null
    var curPage: Int = 0
    var pageSize: Int = 0
    var pages: Int = 0
}
