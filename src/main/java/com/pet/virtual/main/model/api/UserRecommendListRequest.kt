package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for one page of users recommended to the given user.
 */
@ActionValue("pet.user.app.recommendList")
class UserRecommendListRequest(
    /**
     * 页数
     */
    var curPage: Int? = null,
    /**
     * 每页数量
     */
    var pageSize: Int? = null,
    /**
     * 用户id
     */
    var userId: String? = null
) : BaseApiModel()
