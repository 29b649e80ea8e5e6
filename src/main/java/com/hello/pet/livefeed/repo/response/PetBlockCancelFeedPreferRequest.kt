package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Takes back a like on a post: the post and its author.
 */
@ActionValue("pet.feed.app.cancelPrefer")
class PetBlockCancelFeedPreferRequest : BaseApiModel() {
    var feedId: String? = null
    var feedUserId: String? = null
}
