package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a cat house's detail.
 */
@ActionValue("pet.house.app.detail")
class CatHouseDetailRequest : BaseApiModel() {
    var catHouseId: String? = null
}
