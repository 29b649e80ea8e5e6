package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Likes a post: the post and its author.
 */
@ActionValue("pet.feed.app.prefer")
class PetBlockFeedPreferRequest : BaseApiModel() {
    var feedId: String? = null
    var feedUserId: String? = null
}
