/*
 * Loads one older page of a room's chat messages and merges it in front of the local list. The
 * request is anchored on the id of the first local message. The function suspends on await, so it
 * must run in a coroutine. Results reach the callback through the service's postToMain.
 */
package com.hello.pet.livefeed.dataservice

import com.hello.pet.livefeed.base.PetLoadingState
import com.hello.pet.livefeed.dataservice.model.BlockCacheModel
import com.hello.pet.livefeed.dataservice.model.BlockChatMessageItemData
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.repo.request.BlockRoomMessageListRequest
import com.hello.pet.support.servicemanager.isSuccess
import com.cytavel.networking.http.core.await

/**
 * 以本地第一条消息为起点分页加载房间聊天消息，并回调结果。
 */
suspend fun loadMoreChatMessages(
    data: BlockRoomData,
    roomModel: BlockCacheModel,
    service: BlockDataMainService,
    houseID: String,
    pageSize: Int,
    callback: (PetLoadingState, MutableList<BlockChatMessageItemData>) -> Unit,
) {
    val localMessages = data.messageList
    // This is set to 2 before the request. Only the failure branch sets it back to 1; on success
    // this function leaves it at 2.
    roomModel.msgUpdateState = 2

    val msgRequest =
        BlockRoomMessageListRequest(
            service.getUserId(),
            houseID,
            pageSize
        )
    // With no local messages, msgId keeps its constructed value and the request is still sent.
    localMessages?.takeIf { it.isNotEmpty() }?.apply {
        msgRequest.msgId = this[0].id
    }

    val msgResponse = service.api.fetchBlockRoomMessageList(msgRequest).await()

    if (msgResponse.isSuccess()) {
        service.postToMain {
            // A successful response with no local messages reports EMPTY and discards whatever the
            // server returned.
            if (localMessages == null || localMessages.isEmpty()) {
                callback(PetLoadingState.EMPTY, mutableListOf())
                return@postToMain
            }

            val localIndex = 0
            val newMsgs: MutableList<BlockChatMessageItemData> = ArrayList()
            val msgList = msgResponse.data?.msgList
            if (msgList != null) {
                for (i in msgList.indices) {
                    val model = msgList[i]
                    // 跳过不早于本地第一条的消息
                    if (model.id.compareTo(localMessages[localIndex].id) >= 0) {
                        continue
                    }
                    newMsgs.add(msgList[i])
                }
            }
            // The merged list is a new list: the older server messages come first, followed by
            // every local message.
            newMsgs.addAll(localMessages)
            // Stores the merged list in the cache model for this room before the callback sees it.
            roomModel.updateListItem(data, newMsgs)
            callback(PetLoadingState.SUCCESS, newMsgs)
        }
    } else {
        service.postToMain {
            callback(PetLoadingState.LOAD_MORE_FAIL, mutableListOf())
        }
        roomModel.msgUpdateState = 1
    }
}
