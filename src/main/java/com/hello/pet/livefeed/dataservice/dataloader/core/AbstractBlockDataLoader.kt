package com.hello.pet.livefeed.dataservice.dataloader.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads one piece of a block's data (e.g. its cat house detail) and hands the answer, or null on
 * failure, to its callback.
 */
abstract class AbstractBlockDataLoader<T>(
    private val serviceKey: String,
    private val blockId: String,
    private val callback: IDataLoaderCallback
) {
    protected abstract suspend fun load(): T?

    fun start(scope: CoroutineScope) {
        scope.launch {
            val data = try {
                load()
            } catch (e: Exception) {
                null
            }
            callback.onLoadFinish(serviceKey, blockId, hashCode(), this@AbstractBlockDataLoader, data)
        }
    }
}
