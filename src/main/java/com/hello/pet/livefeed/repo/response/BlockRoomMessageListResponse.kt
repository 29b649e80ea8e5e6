package com.hello.pet.livefeed.repo.response

import com.hello.pet.livefeed.dataservice.model.BlockChatMessageItemData

import java.util.ArrayList

/**
 * One page of a cat house's chat messages.
 */
class BlockRoomMessageListResponse {
    var msgList: ArrayList<BlockChatMessageItemData>? = null
}
