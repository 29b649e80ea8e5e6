package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a page of a post's comments, newest first; pages count from 1.
 */
@ActionValue("pet.feed.app.commentPage")
class PetBlockQueryFeedCommentPageRequest : BaseApiModel() {
    var feedId: String? = null
    var curPage: Int = 1
    var pageSize: Int = 20
}
