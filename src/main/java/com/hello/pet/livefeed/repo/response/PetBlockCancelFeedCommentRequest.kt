package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Deletes one of the user's own comments on a post (with the replies under it).
 */
@ActionValue("pet.feed.app.cancelComment")
class PetBlockCancelFeedCommentRequest : BaseApiModel() {
    var feedId: String? = null
    var commentId: String? = null
}
