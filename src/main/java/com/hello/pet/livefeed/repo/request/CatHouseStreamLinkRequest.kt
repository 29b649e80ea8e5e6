package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a cat house's live stream link.
 */
@ActionValue("pet.house.app.streamLink")
class CatHouseStreamLinkRequest : BaseApiModel() {
    var catHouseId: String? = null
    var streamIndex: Int? = null
}
