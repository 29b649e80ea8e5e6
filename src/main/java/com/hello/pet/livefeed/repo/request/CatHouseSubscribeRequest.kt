/*
 * Carries only the cat house id for the subscribe action; it stays null until the caller sets it.
 */
package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Subscribes to a cat house.
 */
@ActionValue("pet.house.app.subscribe")
class CatHouseSubscribeRequest : BaseApiModel() {
    var catHouseId: String? = null
}
