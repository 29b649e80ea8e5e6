package com.hello.pet.livefeed.dataservice.dataloader.core

/**
 * Told when a block data loader has its answer (null when the load failed).
 */
interface IDataLoaderCallback {
    fun onLoadFinish(serviceKey: String, blockId: String, loaderHash: Int, loader: AbstractBlockDataLoader<*>, responseData: Any?)
}
