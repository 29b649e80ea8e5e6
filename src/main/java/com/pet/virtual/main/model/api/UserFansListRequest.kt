package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of a user's fans: userId is the listed user, queryId the viewer.
 */
@ActionValue("pet.user.app.fansList")
class UserFansListRequest(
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
) : BaseApiModel()
