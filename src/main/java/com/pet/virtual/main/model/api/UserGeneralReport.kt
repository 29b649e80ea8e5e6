package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Reports that a user's new-fans count has been seen and can be cleared.
 */
@ActionValue("pet.user.app.generalReport")
class UserGeneralReport : BaseApiModel() {

    /**
     * 用户id
     */
    var userId: String? = null
}
