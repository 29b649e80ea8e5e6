/*
 * Asks for one page of blocks to preload; all three fields stay null until a caller sets them, and
 * filter maps strings to strings.
 */
package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the block list to preload.
 */
@ActionValue("pet.house.app.blockList")
class BlockPreloadListRequest : BaseApiModel() {
    var curPage: Int? = null
    var pageSize: Int? = null
    var filter: Map<String, String>? = null
}
