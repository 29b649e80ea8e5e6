package com.pet.circle.main.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of the cat houses userId subscribes to, the houses a post can be attached to.
 */
@ActionValue("pet.user.app.feed.catHouseSubscribes")
class CatHouseSubscribesRequest : BaseApiModel() {
    // 用户id
    var userId: String? = null
    // 页数
    var curPage: Int? = null
    // 每页数量
    var pageSize: Int? = null
}
