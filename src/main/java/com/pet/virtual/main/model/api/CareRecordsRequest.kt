/*
 * Request body for the care-records call, with the action named by @ActionValue and userId,
 * curPage and pageSize left null until set.
 */
package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("pet.user.app.getCareRecords")
class CareRecordsRequest : BaseApiModel() {

    /**
     * 用户id
     */
    var userId: String? = null

    /**
     * 页数
     */
    var curPage: Int? = null

    /**
     * 每页数量
     */
    var pageSize: Int? = null
}
