package com.hello.pet.livefeed.dataservice

import com.hello.pet.support.servicemanager.PetServiceManager

/**
 * 数据服务工厂。
 *
 * 管理多个 IBlockDataService 实例的注册与查找。
 * 使用示例：
 * ```
 * val serviceKey = BlockDataServiceFactory.registerService(config)
 * val service = BlockDataServiceFactory.getService(serviceKey)
 * ```
 */
object BlockDataServiceFactory {

    /**
     * 根据服务名获取数据服务实例。
     *
     * @param key 服务唯一标识（注册时返回的 key）
     * @return 数据服务实例
     */
    fun getService(key: String): IBlockDataService =
        PetServiceManager.queryDataService(
            key
        ) as IBlockDataService

    /**
     * 注册一个数据服务实例。
     *
     * @param config 构建配置
     * @return 服务名（唯一标识）
     */
    fun registerService(config: BlockBuildConfig): String {
        // Every call registers a new BlockDataMainService under a name of its own, so the feed
        // pages of both top tabs keep their services. Pass the key returned here to getService, as
        // the class example shows.
        val serviceName = "BLOCK_DATASERVICE_" + System.identityHashCode(config)
        return PetServiceManager.registerService(
            serviceName,
            BlockDataMainService(
                config.apiService,
                config.blockDataMapper,
                config.testDataMapper
            )
        )
    }

}
