package com.cytavel.atlas.business.portal.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Records one start of the app.
 */
@ActionValue("app.portal.recordStartEvent")
class StartEventRequest(
    /**
     * 事件类型
     */
    var eventType: Int,
    /**
     * 事件时间, epoch milliseconds
     */
    var eventTime: String
) : BaseApiModel()
