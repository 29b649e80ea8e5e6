/*
 * Reports the end of a block data load back to the caller of an enter-block cache refresh.
 * onLoadFinish logs the result and then hands the callback to the service's postToMain. A null
 * response maps to FAILED and anything else to DATA_CHANGE.
 */
package com.hello.pet.livefeed.dataservice

import com.hello.pet.livefeed.base.PetRoomSubDataType
import com.hello.pet.livefeed.dataservice.dataloader.core.AbstractBlockDataLoader
import com.hello.pet.livefeed.dataservice.dataloader.core.IDataLoaderCallback
import com.hello.pet.livefeed.dataservice.model.BlockCacheModel
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.cytavel.publicbundle.logger.Logger

/**
 * refreshCacheDataByEnterBlock 的数据加载完成回调。
 */
internal class EnterBlockRefreshListener(
    private val model: BlockCacheModel,
    private val service: BlockDataMainService,
    private val callback: (PetRoomSubDataType, Any?) -> Unit,
    private val data: BlockRoomData
) : IDataLoaderCallback {
    override fun onLoadFinish(
        serviceKey: String,
        blockId: String,
        loaderHash: Int,
        loader: AbstractBlockDataLoader<*>,
        responseData: Any?
    ) {
        Logger.debug(BlockDataMainService.TAG,"enter block refresh data, block id = $blockId,model= $model data type = $responseData")
        service.postToMain {
            // The payload is always the room data given at construction, never responseData. The
            // response only decides which type is reported.
            callback(
                if (responseData == null) PetRoomSubDataType.FAILED else PetRoomSubDataType.DATA_CHANGE,
                data
            )
        }
    }
}
