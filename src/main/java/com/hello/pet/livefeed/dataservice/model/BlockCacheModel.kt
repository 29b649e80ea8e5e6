package com.hello.pet.livefeed.dataservice.model

/**
 * The cached state of one room: its data and whether older chat messages may be loaded (1) or a
 * load has started (2).
 */
class BlockCacheModel {
    var data: BlockRoomData? = null
    var msgUpdateState: Int = 1

    /**
     * Sets messages as the chat list of item and of the cached room data; both then share one
     * new list.
     */
    fun updateListItem(item: BlockRoomData, messages: MutableList<BlockChatMessageItemData>) {
        val list = ArrayList(messages)
        item.messageList = list
        data?.messageList = list
    }
}
