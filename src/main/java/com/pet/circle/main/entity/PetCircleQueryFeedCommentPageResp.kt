package com.pet.circle.main.entity

/**
 * One page of a post's top-level comments with its paging info; pages is the total page count.
 */
class PetCircleQueryFeedCommentPageResp {
    var records: ArrayList<PetCircleQueryFeedCommentRecord>? = null
    var curPage: Int = 0
    var pageSize: Int = 0
    var pages: Int = 0
}
