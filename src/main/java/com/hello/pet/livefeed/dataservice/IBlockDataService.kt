package com.hello.pet.livefeed.dataservice

import android.content.Context
import com.hello.pet.livefeed.base.PetLoadingState
import com.hello.pet.livefeed.base.PetRoomSubDataType
import com.hello.pet.livefeed.dataservice.model.BlockChatMessageItemData
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.dataservice.model.GoPositionStatus
import com.hello.pet.livefeed.repo.request.CatHouseSendMessageRequest

/**
 * Callers get this from BlockDataServiceFactory.getService, which casts the registered
 * BlockDataMainService to this type. Most results come back through lambdas rather than return
 * values. Room lists are typed MutableList<BlockRoomData?>, so entries may be null.
 */
interface IBlockDataService {

    /**
     * 初始化
     */
    fun init(context: Context)

    /**
     * 加载数据
     *
     * @param context 上下文
     * @param invokeData 调用请求
     * @param block 回调
     */
    fun loadFilteredBlocks(
        context: Context,
        invokeData: HashMap<String, String>,
        block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit
    )

    /**
     * 加载数据
     *
     * @param context 上下文
     * @param block 回调
     */
    fun loadBlocks(
        context: Context,
        block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit
    )

    /**
     * 刷新房间数据
     */
    fun refresh(
        roomData: BlockRoomData?,
        index: Int = 0,
        block: (blockState: PetLoadingState, data: BlockRoomData) -> Unit
    )


    /**
     * 刷新直播间类型
     */
    fun refreshRoomType(
        action: Int,
        block: (type: PetRoomSubDataType, data: Any?) -> Unit
    )

    /**
     * 刷新房间子数据
     */
    fun refreshRoomSubData(
        roomData: BlockRoomData?,
        block: (type: PetRoomSubDataType, data: Any?) -> Unit
    )

    /**
     * 消息发送。
     *
     * @param request 发送消息请求
     * @param block 回调
     */
    fun sendMessage(request: CatHouseSendMessageRequest, block: ((success: Boolean) -> Unit)?)

    /**
     * 房间离开
     */
    fun leaveBlock(id: String, index: Int, forceCalling: Boolean = false)

    /**
     * Stops the realtime updates that refreshRoomSubData started for the room.
     */
    fun unsubscribeRoom(catHouseId: String?, type: Int)

    /**
     * 拉取数据
     */
    fun fetchBlockInfo(id: String, block: (data: Any?) -> Unit)


    /**
     * 直播检查
     */
    fun checkLiveStatus(id: String, block: (live: Boolean, liveLink: String?) -> Unit)


    /**
     * Unlike loadFilteredBlocks, this takes no Context. It reports a loading state with a room
     * list whose entries may be null.
     */
    fun queryBlockList(
        invokeData: HashMap<String, String>,
        block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit
    )

    /**
     * 加载房间列表
     */
    fun loadBlockList(
        block: ((blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit)
    )

    /**
     * 设置是否自动刷新
     *
     * @param autoRefresh 自动刷新
     * @param block 回调
     */
    fun setAutoRefresh(autoRefresh: Boolean, block: ((data: Any?) -> Unit)?)

    /**
     * 释放页面资源
     *
     * @param context 上下文
     */
    fun release(context: Context)

    /**
     * 加载更多消息。
     *
     * @param data 房间数据
     * @param block 回调
     */
    fun loadMoreChatMessages(data: BlockRoomData?, block: (blockState: PetLoadingState, data: MutableList<BlockChatMessageItemData>) -> Unit)

    /**
     * 加载直播间详情
     *
     * @param id 房屋id
     * @param block 回调
     */
    fun fetchRoomDetail(id: String, block: ((data: Any?) -> Unit))

    /**
     * 加载直播链接
     *
     * @param id 房屋id
     * @param block 回调
     */
    fun tryLoadLiveStream(id: String, block: (success: Boolean, link: String) -> Unit)

    /**
     * 刷新房间列表
     * @param block 回调
     */
    fun refreshBlockList(block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit)


    /**
     * 获取房间列表
     * @return 房间列表
     */
    fun getBlockList(): MutableList<BlockRoomData?>

    /**
     * 获取当前页码
     */
    fun getCurrentPage():Int

    /**
     * 获取未读数量
     */
    fun getUnreadCount():Int

    /**
     * 清理缓存
     */
    fun clearCache()

    /**
     * 暂停
     */
    fun stop()

    /**
     * 获取指定位置的 GoPosition 状态
     */
    fun getGoPositionStatus(position: Int): GoPositionStatus
}
