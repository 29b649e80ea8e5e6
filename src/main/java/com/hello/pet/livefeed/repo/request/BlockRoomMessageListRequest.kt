package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * One page of a cat house's chat messages. msgId names the message the page starts from; left
 * unset, the request carries no starting message.
 */
@ActionValue("pet.house.app.messageList")
class BlockRoomMessageListRequest(
    var userId: String? = null,
    var catHouseId: String? = null,
    var pageSize: Int? = null
) : BaseApiModel() {

    /**
     * 起点消息id
     */
    var msgId: String? = null
}
