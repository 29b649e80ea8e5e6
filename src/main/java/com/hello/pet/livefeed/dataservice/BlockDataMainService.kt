/*
 * Serves the feed's blocks and the one room a block has open. loadPage runs the injected
 * blockDataMapper for numbered pages and fills a single shared blocks list, while roomModels
 * caches one BlockCacheModel per catHouseId. A main-looper Handler polls the subscribed room by
 * re-posting roomPoll after each fetch. refreshRoomSubData starts that chain, and unsubscribeRoom
 * or stop ends it by clearing subscribedRoom, which a fetch still in flight checks before it
 * reports. Each instance registers a weak reference in the companion list, so the static
 * reportBlockData reaches every service that has not been collected.
 */
package com.hello.pet.livefeed.dataservice

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.logger.Logger
import com.hello.pet.livefeed.base.PetLoadingState
import com.hello.pet.livefeed.base.PetRoomSubDataType
import com.hello.pet.livefeed.dataservice.dataloader.core.AbstractBlockDataLoader
import com.hello.pet.livefeed.dataservice.model.BlockCacheModel
import com.hello.pet.livefeed.dataservice.model.BlockChatMessageItemData
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.dataservice.model.CatHouseDetail
import com.hello.pet.livefeed.dataservice.model.GoPositionStatus
import com.hello.pet.livefeed.repo.request.CatHouseAudioMuteRequest
import com.hello.pet.livefeed.repo.request.CatHouseDetailRequest
import com.hello.pet.livefeed.repo.request.CatHouseSendMessageRequest
import com.hello.pet.livefeed.repo.request.CatHouseStreamLinkRequest
import com.hello.pet.livefeed.repo.request.CatHouseSubscribeRequest
import com.hello.pet.livefeed.repo.request.CloseUnExposureCatHouseRequest
import com.hello.pet.livefeed.repo.request.ReportWatchedRequest
import com.hello.pet.livefeed.repo.service.PetLiveFeedService
import com.hello.pet.support.scope.PetScope
import com.hello.pet.support.servicemanager.IPetDataService
import com.hello.pet.support.servicemanager.IPetRequestCallback
import com.hello.pet.support.servicemanager.isSuccess
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * The feed's block data service: pages of blocks from the backend, each room's detail, its
 * realtime data (polled every ROOM_POLL_MS while a block subscribes to it), chat and streams.
 * Callbacks run on the main thread.
 */
class BlockDataMainService(
    val api: PetLiveFeedService,
    private val blockDataMapper: suspend (PetLiveFeedService, Int, HashMap<String, String>) -> com.cytavel.networking.http.core.HiResponse<List<BlockRoomData>>,
    private val testDataMapper: ((MutableList<BlockRoomData>?) -> Unit)?
) : IBlockDataService, IPetDataService {

    companion object {
        const val TAG = "BlockDataMainService"
        /**
         * The gap is measured from the end of one poll's fetch to the start of the next, so slow
         * responses stretch the interval instead of stacking requests.
         */
        const val ROOM_POLL_MS = 3000L
        /**
         * The page size sent when paging older chat messages.
         */
        private const val CHAT_PAGE_SIZE = 20
        /**
         * Caps how many further stream indexes tryLoadLiveStream asks for. Starting at index 1, it
         * tries 2, 3, 4 and 5, then gives up.
         */
        private const val MAX_CAMERAS = 4

        /**
         * Uses weak references so that registering does not keep a released service alive. Every
         * read or write locks the list itself.
         */
        private val services = ArrayList<WeakReference<BlockDataMainService>>()

        /**
         * Tells the backend to close the streams it opened for live blocks that were loaded but
         * never shown.
         */
        fun reportBlockData(key: String) {
            Logger.debug(TAG, "report block data $key")
            // Each service sends and clears its own unexposed ids, so one call reaches every live
            // feed instance.
            liveServices().forEach { it.closeUnexposed() }
        }

        /** The feed's pages follow their lifecycle; on "stop" unshown streams are closed. */
        fun onLifecycleChanged(state: String) {
            // Any state other than "stop" is ignored.
            if (state == "stop") reportBlockData(state)
        }

        /**
         * Drops collected references first, then copies the live services out, so callers iterate
         * without holding the lock.
         */
        private fun liveServices(): List<BlockDataMainService> = synchronized(services) {
            services.removeAll { it.get() == null }
            services.mapNotNull { it.get() }
        }
    }

    /**
     * Holds the application context, so the service never keeps an Activity alive.
     */
    private var context: Context? = null
    private val scope = PetScope()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The same instance is passed to every loadPage callback and returned by getBlockList. Callers
     * therefore see it change on later pages and reloads.
     */
    private val blocks = mutableListOf<BlockRoomData?>()
    /**
     * Keyed by catHouseId. Cleared on a non-empty page-1 load, on clearCache and on release.
     */
    private val roomModels = HashMap<String, BlockCacheModel>()
    /**
     * The last page that returned blocks. It stays 0 until the first success, so loadBlockList
     * then asks for page 1.
     */
    private var currentPage = 0
    private var filter = HashMap<String, String>()
    /**
     * The one room being polled. pollRoom compares it by identity to detect a switch or an
     * unsubscribe.
     */
    private var subscribedRoom: BlockRoomData? = null
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending poll.
     */
    private val roomPoll = Runnable { pollRoom() }

    /** The realtime callback of the room a block subscribed to with refreshRoomSubData. */
    var roomCallback: ((PetRoomSubDataType, Any?) -> Unit)? = null

    /** catHouseId -> stream link of live blocks loaded but not yet shown. */
    val unexposedCatHouseIds = HashMap<String, String>()

    init {
        // Registers at construction. There is no explicit unregister; the entry is pruned once the
        // service is garbage collected.
        synchronized(services) { services.add(WeakReference(this)) }
    }

    fun postToMain(task: () -> Unit) {
        handler.post(task)
    }

    fun getUserId(): String = DBAccessor.getInstance().getUserAccessor().getUserId().orEmpty()

    /**
     * Creates the model on first use with this block as its data. A later call with another object
     * of the same catHouseId returns that first model unchanged.
     */
    private fun roomModel(data: BlockRoomData): BlockCacheModel =
        roomModels.getOrPut(data.catHouseId) { BlockCacheModel().also { it.data = data } }

    override fun init(context: Context) {
        this.context = context.applicationContext
    }

    override fun loadBlocks(context: Context, block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit) {
        // init runs before loading, so the context is set before any request.
        init(context)
        refreshBlockList(block)
    }

    override fun loadFilteredBlocks(
        context: Context,
        invokeData: HashMap<String, String>,
        block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit
    ) {
        init(context)
        queryBlockList(invokeData, block)
    }

    override fun queryBlockList(invokeData: HashMap<String, String>, block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit) {
        // The filter is kept, so loadBlockList pages continue with the same filter values.
        filter = invokeData
        refreshBlockList(block)
    }

    override fun refreshBlockList(block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit) {
        loadPage(1, block)
    }

    override fun loadBlockList(block: (blockState: PetLoadingState, data: MutableList<BlockRoomData?>) -> Unit) {
        // A failed or empty page leaves currentPage unchanged, so a retry asks for the same page
        // again.
        loadPage(currentPage + 1, block)
    }

    /** Page 1 replaces the list, later pages append; the callback gets the whole list. */
    private fun loadPage(page: Int, block: (PetLoadingState, MutableList<BlockRoomData?>) -> Unit) {
        scope.launch {
            // Passes the filter map by reference, so a caller mutating it after queryBlockList
            // changes later requests.
            val response = blockDataMapper(api, page, filter)
            if (!response.isSuccess()) {
                // On failure, the callback gets the current, unchanged list.
                block(PetLoadingState.FAILED, blocks)
                return@launch
            }
            val pageBlocks = response.data?.toMutableList() ?: mutableListOf()
            // The rewrite runs before the emptiness check, so it can empty a page and turn it into
            // EMPTY or NO_MORE.
            testDataMapper?.invoke(pageBlocks)
            if (pageBlocks.isEmpty()) {
                // An empty page 1 with nothing loaded gives EMPTY. An empty page 1 after an
                // earlier load gives NO_MORE and keeps the old blocks, because the clear below is
                // never reached.
                block(if (page == 1 && blocks.isEmpty()) PetLoadingState.EMPTY else PetLoadingState.NO_MORE, blocks)
                return@launch
            }
            // Clears only once page 1 has content, so a refresh that returns nothing keeps the old
            // blocks on screen.
            if (page == 1) {
                blocks.clear()
                roomModels.clear()
            }
            currentPage = page
            // Each block's position is its index in the whole list. After 10 blocks, the third
            // block of the next page gets position 12.
            pageBlocks.forEach { data ->
                data.position = blocks.size
                blocks.add(data)
                // The stream link of live blocks is checked as they arrive. The answer goes to
                // LiveStreamLinkCallback for this block.
                if (data.isLiveBlock()) checkLiveStatus(data.catHouseId, LiveStreamLinkCallback(data, this@BlockDataMainService))
            }
            block(PetLoadingState.SUCCESS, blocks)
        }
    }

    private suspend fun fetchDetail(catHouseId: String): CatHouseDetail? {
        val response = api.fetchCatHouseDetail(CatHouseDetailRequest().also { it.catHouseId = catHouseId }).await()
        if (!response.isSuccess()) return null
        // Round-trips the response body through JSON text to turn it into a CatHouseDetail,
        // whatever type the response carries.
        return JSON.parseObject(JSON.toJSONString(response.data), CatHouseDetail::class.java)
    }

    /**
     * Copies a fresh room detail into the block: counts, avatars and subscribe state; its chat
     * lines the block lacks are appended, so older chat already loaded stays. Answers those lines.
     */
    private fun applyDetail(data: BlockRoomData, detail: CatHouseDetail): List<BlockChatMessageItemData> {
        data.catHouseDetail = detail
        data.onlineNum = detail.onlineUser
        data.subscribeNum = detail.subscribeCount
        data.subscribeFlag = detail.isSubscribe
        // Duplicates are detected by message id. If the block holds a and b and the detail sends b
        // and c, only c is added and the list becomes a, b, c.
        val known = data.messageList.orEmpty().map { it.id }.toSet()
        val added = detail.tempMsgList.orEmpty().filter { it.id !in known }
        // Runs only when the detail carries a message list. updateListItem then gives the block
        // and its cached model one new shared list.
        detail.tempMsgList?.let { roomModel(data).updateListItem(data, (data.messageList.orEmpty() + added).toMutableList()) }
        if (detail.coverImage.isNotEmpty() && data.avatarList == null) data.avatarList = arrayListOf()
        // Returns just the new lines, so callers can push them to the open chat one by one.
        return added
    }

    override fun refresh(roomData: BlockRoomData?, index: Int, block: (blockState: PetLoadingState, data: BlockRoomData) -> Unit) {
        // A null room gets no callback at all.
        roomData ?: return
        scope.launch {
            val detail = fetchDetail(roomData.catHouseId)
            // On failure, the callback gets the block without any change.
            if (detail == null) {
                block(PetLoadingState.FAILED, roomData)
            } else {
                val added = applyDetail(roomData, detail)
                block(PetLoadingState.SUCCESS, roomData)
                // chat lines the shown room gained reach its chat as a poll's do
                if (subscribedRoom?.catHouseId == roomData.catHouseId) added.forEach { roomCallback?.invoke(PetRoomSubDataType.USER_CHAT_DATA, it) }
            }
        }
    }

    override fun refreshRoomType(action: Int, block: (type: PetRoomSubDataType, data: Any?) -> Unit) {
        // Does no fetch; it only reports the current subscribed room. action is not read.
        val room = subscribedRoom
        block(if (room == null) PetRoomSubDataType.FAILED else PetRoomSubDataType.DATA_CHANGE, room)
    }

    /**
     * Loads the room's detail now (DATA_CHANGE with the block), then polls it: new chat lines come
     * as USER_CHAT_DATA, a new viewer count as USER_OUTHOUSE (the detail names no entering user,
     * and USER_ONOPEN announces one by name), a change of the empty-plate flag as
     * USER_EMPTYPLATE, until unsubscribeRoom.
     */
    override fun refreshRoomSubData(roomData: BlockRoomData?, block: (type: PetRoomSubDataType, data: Any?) -> Unit) {
        // A null room returns here, so the previous subscription keeps polling.
        roomData ?: return
        // Cancels any poll still pending for the previous room before switching rooms.
        handler.removeCallbacks(roomPoll)
        roomCallback = block
        subscribedRoom = roomData
        // A room that has been shown is no longer reported as unexposed, so closeUnexposed will
        // not close its stream.
        unexposedCatHouseIds.remove(roomData.catHouseId)
        val model = roomModel(roomData)
        // The first load goes through a loader. A thrown exception becomes a null answer, and the
        // detail is applied to the block before EnterBlockRefreshListener receives it.
        object : AbstractBlockDataLoader<CatHouseDetail>(TAG, roomData.catHouseId, EnterBlockRefreshListener(model, this, block, roomData)) {
            override suspend fun load(): CatHouseDetail? = fetchDetail(roomData.catHouseId)?.also { applyDetail(roomData, it) }
        }.start(scope)
        // The first poll comes ROOM_POLL_MS after subscribing, whether or not the first load has
        // finished.
        handler.postDelayed(roomPoll, ROOM_POLL_MS)
    }

    private fun pollRoom() {
        // Once the room is unsubscribed, the chain stops here without re-posting.
        val room = subscribedRoom ?: return
        val model = roomModel(room)
        scope.launch {
            val detail = fetchDetail(room.catHouseId)
            // If the room was switched or unsubscribed during the fetch, the result is dropped and
            // nothing is re-posted, which ends the old room's chain.
            if (subscribedRoom !== room) return@launch
            if (detail == null) {
                // A failed fetch is still reported, and polling continues through the re-post
                // below.
                RoomDataNotifier(null, this@BlockDataMainService, model).invoke()
            } else {
                // Read before applyDetail replaces catHouseDetail, because the comparisons need
                // the old values.
                val before = room.catHouseDetail
                // With no earlier detail, before?. yields null, so this counts as a change unless
                // the new values are null as well.
                val subscribeChanged = before?.isSubscribe != detail.isSubscribe || before?.subscribeCount != detail.subscribeCount
                // Falls back to the block's own online count when it had no earlier detail.
                val oldOnline = before?.onlineUser ?: room.onlineNum
                val emptyPlateChanged = before?.isPromptEmptyPlate != detail.isPromptEmptyPlate
                applyDetail(room, detail).forEach { roomCallback?.invoke(PetRoomSubDataType.USER_CHAT_DATA, it) }
                // A change from 12 to 15, for example, sends one USER_OUTHOUSE carrying 15. No
                // user is named.
                if (detail.onlineUser != oldOnline) {
                    roomCallback?.invoke(PetRoomSubDataType.USER_OUTHOUSE, BlockChatMessageItemData().also { it.onlineUser = detail.onlineUser })
                }
                if (emptyPlateChanged) {
                    roomCallback?.invoke(PetRoomSubDataType.USER_EMPTYPLATE,
                        BlockChatMessageItemData().also { it.isPromptEmptyPlate = detail.isPromptEmptyPlate })
                }
                if (subscribeChanged) RoomDataNotifier(detail, this@BlockDataMainService, model).invoke()
            }
            // Re-posts after every fetch that gets this far, failures included.
            handler.postDelayed(roomPoll, ROOM_POLL_MS)
        }
    }

    override fun unsubscribeRoom(catHouseId: String?, type: Int) {
        // A different id is ignored, so a late unsubscribe from a block left earlier does not stop
        // the new room's polling. type is not read.
        if (subscribedRoom?.catHouseId != catHouseId) return
        handler.removeCallbacks(roomPoll)
        subscribedRoom = null
        roomCallback = null
    }

    override fun sendMessage(request: CatHouseSendMessageRequest, block: ((success: Boolean) -> Unit)?) {
        scope.launch {
            block?.invoke(api.sendCatHouseMessage(request).await().isSuccess())
        }
    }

    override fun leaveBlock(id: String, index: Int, forceCalling: Boolean) {
        scope.launch {
            // The response is not checked. index and forceCalling are not read.
            api.reportWatched(ReportWatchedRequest().also { it.catHouseId = id }).await()
        }
    }

    /**
     * Subscribes the signed-in user to the cat house; the callback gets the backend's subscribe
     * status (1 subscribed, 0 not), nothing on a failure.
     */
    override fun fetchBlockInfo(id: String, block: (data: Any?) -> Unit) {
        scope.launch {
            val response = api.subscribeCatHouse(CatHouseSubscribeRequest().also { it.catHouseId = id }).await()
            // A failed request invokes no callback.
            if (response.isSuccess()) block(response.data)
        }
    }

    override fun checkLiveStatus(id: String, block: (live: Boolean, liveLink: String?) -> Unit) {
        // Read before the coroutine starts. It falls back to 1 when no loaded block has this id.
        val index = blocks.firstOrNull { it?.catHouseId == id }?.streamIndex ?: 1
        scope.launch {
            val response = api.fetchCatHouseStreamLink(CatHouseStreamLinkRequest().also {
                it.catHouseId = id
                it.streamIndex = index
            }).await()
            val link = if (response.isSuccess()) response.data else null
            // Live means a non-empty link. A failed request gives false and null.
            block(!link.isNullOrEmpty(), link)
        }
    }

    /** The live block's audio switch: sends the shown room's mute choice, which its detail reports back. */
    override fun setAutoRefresh(autoRefresh: Boolean, block: ((data: Any?) -> Unit)?) {
        // With no subscribed room, no request is sent and the callback is not invoked.
        val room = subscribedRoom ?: return
        scope.launch {
            block?.invoke(api.muteCatHouseAudio(CatHouseAudioMuteRequest().also {
                it.catHouseId = room.catHouseId
                // autoRefresh is sent as the muted flag.
                it.muted = autoRefresh
            }).await().isSuccess())
        }
    }

    override fun release(context: Context) {
        // Order: stop polling, drop caches and unexposed ids, then the blocks. Page 0 makes the
        // next loadBlockList ask for page 1. context is not read.
        stop()
        clearCache()
        blocks.clear()
        currentPage = 0
    }

    override fun loadMoreChatMessages(data: BlockRoomData?, block: (blockState: PetLoadingState, data: MutableList<BlockChatMessageItemData>) -> Unit) {
        data ?: return
        val model = roomModel(data)
        scope.launch {
            // Delegates to the six-argument loadMoreChatMessages with this room's cached model,
            // which carries its paging state across calls.
            loadMoreChatMessages(data, model, this@BlockDataMainService, data.catHouseId, CHAT_PAGE_SIZE, block)
        }
    }

    override fun fetchRoomDetail(id: String, block: (data: Any?) -> Unit) {
        // The callback gets null when the request fails.
        scope.launch { block(fetchDetail(id)) }
    }

    /**
     * Switches the block to the cat house's next camera: the backend answers the link of the
     * next stream index (wrapping past its last camera), which the block then keeps. A camera
     * with an empty link is skipped, up to MAX_CAMERAS on.
     */
    override fun tryLoadLiveStream(id: String, block: (success: Boolean, link: String) -> Unit) {
        // Looks in the loaded blocks first, then in the subscribed room. If neither matches, the
        // search still runs from index 1 but nothing is stored.
        val data = blocks.firstOrNull { it?.catHouseId == id } ?: subscribedRoom?.takeIf { it.catHouseId == id }
        val start = data?.streamIndex ?: 1
        scope.launch {
            var next = start
            var link: String? = null
            // Starting at index 2, it asks for 3, 4, 5 and 6, stopping at the first non-empty
            // link. A failed response ends the search rather than trying the next index.
            while (link.isNullOrEmpty() && next < start + MAX_CAMERAS) {
                val response = api.fetchCatHouseStreamLink(CatHouseStreamLinkRequest().also {
                    it.catHouseId = id
                    it.streamIndex = ++next
                }).await()
                if (!response.isSuccess()) break
                link = response.data
            }
            if (link.isNullOrEmpty()) {
                block(false, "")
                return@launch
            }
            // Stores the new index, so the next switch continues from this camera.
            data?.streamIndex = next
            data?.streamLink = link
            block(true, link)
        }
    }

    override fun getBlockList(): MutableList<BlockRoomData?> = blocks

    override fun getCurrentPage(): Int = currentPage

    /**
     * Always 0.
     */
    override fun getUnreadCount(): Int = 0

    override fun clearCache() {
        // Does not stop polling and keeps the block list.
        roomModels.clear()
        unexposedCatHouseIds.clear()
    }

    override fun stop() {
        // Leaves blocks and caches in place, so loaded data survives a stop.
        handler.removeCallbacks(roomPoll)
        subscribedRoom = null
        roomCallback = null
    }

    /**
     * Returns a new, empty status on every call.
     */
    override fun getGoPositionStatus(position: Int): GoPositionStatus = GoPositionStatus()

    override fun request(url: String?, params: MutableMap<String, Any>?, callback: IPetRequestCallback?) {
    }

    override fun getToken(): String? = DBAccessor.getInstance().getUserAccessor().getToken()

    private fun closeUnexposed() {
        // Only the ids are sent; the stored links are not. The map is cleared before the request,
        // so each id is sent at most once even if the request fails.
        val ids = unexposedCatHouseIds.keys.toList()
        unexposedCatHouseIds.clear()
        // Sends no request when there is nothing unexposed.
        if (ids.isEmpty()) return
        scope.launch {
            api.closeUnExposureCatHouse(CloseUnExposureCatHouseRequest().also { it.catHouseIds = ids }).await()
        }
    }
}
