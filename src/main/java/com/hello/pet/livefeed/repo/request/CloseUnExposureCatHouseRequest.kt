package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Closes the streams of cat houses that were preloaded but not shown.
 */
@ActionValue("pet.house.app.closeUnExposure")
class CloseUnExposureCatHouseRequest : BaseApiModel() {
    var catHouseIds: List<String>? = null
}
