/*
 * Names the watched cat house by its id alone; the id stays null until the caller sets it.
 */
package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Reports a watched block.
 */
@ActionValue("pet.house.app.reportWatched")
class ReportWatchedRequest : BaseApiModel() {
    var catHouseId: String? = null
}
