package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a page of a comment's replies, oldest first; pages count from 1.
 */
@ActionValue("pet.feed.app.commentReplyPage")
class PetBlockQueryFeedCommentReplyPageRequest : BaseApiModel() {
    var feedId: String? = null
    var commentId: String? = null
    var curPage: Int = 1
    var pageSize: Int = 5
}
