/*
 * A no-argument function object that forwards a room-data result to the service's roomCallback
 * when invoked.
 */
package com.hello.pet.livefeed.dataservice

import com.hello.pet.livefeed.base.PetRoomSubDataType
import com.hello.pet.livefeed.dataservice.model.BlockCacheModel

/**
 * 房间子数据的结果通知。
 *
 * data 为空时回调 FAILED，否则回调 DATA_CHANGE，并带上 roomModel 中的房间数据。
 */
internal class RoomDataNotifier(
    private val data: Any?,
    private val service: BlockDataMainService,
    private val roomModel: BlockCacheModel?,
) : () -> Unit {
    override fun invoke() {
        // Nothing happens while roomCallback is null. The payload is roomModel's data (null
        // without a model), and the constructor's data only picks the type.
        service.roomCallback?.invoke(
            if (data == null) PetRoomSubDataType.FAILED else PetRoomSubDataType.DATA_CHANGE,
            roomModel?.data
        )
    }
}
