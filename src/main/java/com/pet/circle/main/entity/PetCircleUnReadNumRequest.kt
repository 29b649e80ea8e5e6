package com.pet.circle.main.entity

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the current user's unread counts.
 */
@ActionValue("pet.user.app.feed.unreadNum")
class PetCircleUnReadNumRequest : BaseApiModel() {
    // 用户id
    var userId: String? = null
}
