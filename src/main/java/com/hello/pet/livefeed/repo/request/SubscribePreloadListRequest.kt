package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the subscribed cat houses' block list to preload.
 */
@ActionValue("pet.house.app.subscribeBlockList")
class SubscribePreloadListRequest : BaseApiModel() {
    var curPage: Int? = null
    var pageSize: Int? = null
}
