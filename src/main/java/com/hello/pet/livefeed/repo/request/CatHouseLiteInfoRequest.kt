package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a cat house's lite info.
 */
@ActionValue("pet.house.app.liteInfo")
class CatHouseLiteInfoRequest : BaseApiModel() {
    var catHouseId: String? = null
}
