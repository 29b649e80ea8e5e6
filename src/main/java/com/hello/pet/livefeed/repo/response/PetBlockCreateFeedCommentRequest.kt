package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Comments on a post. A reply names the comment it sits under (parentId) and the user it answers
 * (replyUserId); a comment on the post leaves both null.
 */
@ActionValue("pet.feed.app.createComment")
class PetBlockCreateFeedCommentRequest : BaseApiModel() {
    var feedId: String? = null
    var feedUserId: String? = null
    var content: String? = null
    var parentId: String? = null
    var replyUserId: String? = null
}
