package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Follows the author of a post block. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.feed.app.followUser")
class PetBlockFollowRequest : BaseApiModel()
