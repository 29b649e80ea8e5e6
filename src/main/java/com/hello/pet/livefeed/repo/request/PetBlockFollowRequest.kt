package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Follows (type 1) or unfollows the author of a post block.
 */
@ActionValue("pet.feed.app.followUser")
class PetBlockFollowRequest : BaseApiModel() {
    var userId: String? = null
    var followUserId: String? = null
    var type: Int = 1
}
