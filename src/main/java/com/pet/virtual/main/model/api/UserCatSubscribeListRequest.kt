package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of a user's cat-house subscriptions: userId is the listed user, queryId the
 * viewer; the coordinates are optional.
 */
@ActionValue("pet.user.app.catSubscribeList")
class UserCatSubscribeListRequest(
    /**
     * 页数
     */
    var curPage: Int? = null,
    /**
     * 每页数量
     */
    var pageSize: Int? = null,
    /**
     * 被查看用户id
     */
    var userId: String? = null,
    /**
     * 查看者用户id
     */
    var queryId: String? = null
) : BaseApiModel() {

    /**
     * 纬度
     */
    var latitude: String? = null

    /**
     * 经度
     */
    var longitude: String? = null
}
