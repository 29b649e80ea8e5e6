package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Deletes the current user's own post userFeedId.
 */
@ActionValue("pet.user.app.feed.delete")
class PetCircleDeleteFeedRequest : BaseApiModel() {
    // 帖子id
    var userFeedId: String? = null
}
