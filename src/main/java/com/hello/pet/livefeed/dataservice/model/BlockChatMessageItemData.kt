package com.hello.pet.livefeed.dataservice.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * One chat or room event of a cat house: a message, a user entering or leaving (with the online
 * count), or the empty-plate flag. Message ids sort in time order.
 */
class BlockChatMessageItemData {
    var id: String = ""
    var userId: String? = null
    var nickname: String? = null
    var message: String? = null
    var imgUrl: String? = null
    var onlineUser: Int = 0
    @JSONField(name = "isPromptEmptyPlate")
    var isPromptEmptyPlate: Boolean = false
}
