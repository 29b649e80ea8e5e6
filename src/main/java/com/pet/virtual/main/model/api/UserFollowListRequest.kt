package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of the users a user follows: userId is the listed user, queryId the viewer.
 */
@ActionValue("pet.user.app.followList")
class UserFollowListRequest(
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
