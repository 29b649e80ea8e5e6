/*
 * Runs the cat-food feeding flow and its share actions for a cat house. One shared manager keeps
 * the current activity (weakly), the cat house, the backend config and the user balance, and turns
 * server replies into a stack of alerts. The entry points enterFeed, openShareAlert and
 * startSession store context and start network work in coroutines; enterFeed's two preload
 * requests meet in onPreloadComplete before the feed alert opens or a feed is sent directly. Feed
 * replies pass through onFeedResult into success or in-progress alerts, while code 4002 leads to a
 * recharge alert built from backend config and an optional support query. Every alert reports
 * clicks back through onAction, which dispatches on action strings, and every alert shown goes
 * through pushAlert onto alertStack.
 */
package com.hello.pet.livefeed.feed

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.feed.model.UserCoinInfo
import com.hello.pet.livefeed.feed.model.UserFeedContent
import com.hello.pet.livefeed.repo.PetLiveFeedNetClient
import com.hello.pet.livefeed.repo.request.BlockFeedContentRequest
import com.hello.pet.livefeed.repo.request.NewBackendConfigRequest
import com.hello.pet.livefeed.repo.request.UserCoinInfoRequest
import com.hello.pet.livefeed.repo.request.UserFeedCatFoodRequest
import com.hello.pet.livefeed.repo.request.WaitSupportCatHouseRequest
import com.hello.pet.livefeed.repo.response.NewConfigResponse
import com.hello.pet.livefeed.repo.response.WaitSupportCatHouseResponse
import com.hello.pet.livefeed.repo.service.PetLiveFeedService
import com.hello.pet.livefeed.utils.PetBlockUtils
import com.hello.pet.support.alert.IPetAlert
import com.hello.pet.support.alert.IPetAlertCallback
import com.hello.pet.support.alert.wukong.PetFeedAlert
import com.hello.pet.support.alert.wukong.PetFeedShareAlert
import com.hello.pet.support.alert.wukong.PetFeedSuccAlert
import com.hello.pet.support.alert.wukong.PetFeedingAlert
import com.hello.pet.support.alert.wukong.PetTicketHotelPayAlert
import com.hello.pet.support.alert.wukong.model.DynamicShareData
import com.hello.pet.support.alert.wukong.model.RechargeProductionItem
import com.hello.pet.support.scope.PetGlobalScope
import com.hello.pet.support.servicemanager.isSuccessWithLoginCheck
import com.hello.pet.support.share.PetSharePreload
import com.hello.pet.support.share.WxShareUtil
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.utils.LoadingUtil
import com.hello.pet.support.utils.PetOssUtils
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import java.lang.ref.WeakReference
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call

/**
 * Implements IPetAlertCallback so each alert it creates sends its button actions back to onAction;
 * all session state lives in the one instance reached through getInstance.
 */
class PetFeedManager : IPetAlertCallback {

    companion object {

        const val logTag = "feed"

        /**
         * Created eagerly, so every field below is shared by every caller of getInstance.
         */
        private val instance: PetFeedManager = PetFeedManager()

        fun getInstance(): PetFeedManager {
            return instance
        }

        /**
         * Set to true after a feed request returns data; showFeedAlert skips the automatic feed
         * while it is true, and within this class only callers of setFeeding change it.
         */
        private var feeding = false

        fun setFeeding(feeding: Boolean) {
            this.feeding = feeding
        }

        fun isFeeding(): Boolean {
            return feeding
        }
    }

    /**
     * Guards startSession against running twice; onPreloadComplete clears it when the feed content
     * request fails.
     */
    private var started = false
    /**
     * Counts finished preload requests; it is reset to 0 before each pair, and the callback fires
     * when it reaches 2.
     */
    private var readyCount = 0
    private var feedContent: UserFeedContent? = null
    private var coinInfo: UserCoinInfo? = null
    private var blockRoom: BlockRoomData? = null
    /**
     * Held weakly so the long-lived manager does not keep an Activity alive; it is read only
     * through getActivity.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Filled by parseConfig from config type 1; initConfigData and showNoFeedMoney treat its
     * presence as the sign that config is loaded.
     */
    private var configMap: HashMap<String, Any?>? = null
    private var resultCallback: ((Boolean) -> Unit)? = null
    /**
     * Time of the last accepted enterFeed call, used to drop taps within 1000 ms.
     */
    private var lastClickTime: Long = 0L

    private val feedService: PetLiveFeedService = PetLiveFeedNetClient.instance.provideByRetrofit()
    private var userId = ""
    private var coverUrl: String? = null
    private var thumbnail: Bitmap? = null
    /**
     * Coins needed for an automatic feed and grams per feed, both kept as strings and replaced
     * from config type 3; they are converted with toInt where used, which throws
     * NumberFormatException on a non-numeric value.
     */
    private var feedCoinNum = "10"
    private var feedCount = "10"
    /**
     * Backend config grouped by type key ("1", "2", "3"), fetched once and then reused.
     */
    private var backendConfig: HashMap<String, List<NewConfigResponse>>? = null
    private var shareText = "10"
    /**
     * The pending support query, kept so the one-second timer in showNoFeedMoneyNew can cancel it.
     */
    private var waitSupportCall: Call<HiResponse<WaitSupportCatHouseResponse>>? = null
    /**
     * Set once the support query has produced an outcome, so the timer knows not to show the
     * recharge alert itself.
     */
    private var waitSupportReady = false
    /**
     * Alerts currently shown, newest on top; pushAlert adds to it, while dismissAlert and the
     * dismiss action remove from it.
     */
    private val alertStack = Stack<IPetAlert>()
    /**
     * Key for the share text in both configMap and shared preferences.
     */
    private val invitedFeedKey = "configInvitedFeedFirst"

    /**
     * Maps a feed status to the UI: 4 is success, 2 and 3 open the in-progress alert with the
     * record and the cat house, and any other status shows a toast. For example, status 3 with
     * feedCount "10" builds a feeding alert with feed count 10 and the current time. The onAction
     * path passes a null block, so no cat house fields are set there.
     */
    private fun onFeedResult(status: Int, prompt: String, recordId: String, block: BlockRoomData?, msg: String?) {
        when (status) {
            4 -> {
                showFeedSuccessAlert(prompt)
                // Only the success branch reports to the result callback, and it reports true.
                resultCallback?.invoke(true)
            }
            2, 3 -> {
                val alertData = PetFeedingAlert.FeedingAlertData()
                alertData.setStatus(status)
                alertData.setRecordId(recordId)
                alertData.setFeedCount(feedCount.toInt())
                alertData.setTimestamp(System.currentTimeMillis().toString())
                if (block != null) {
                    alertData.setCatHouseId(block.catHouseId)
                    alertData.setCatHouseName(block.catHouseName)
                    alertData.setBlockCode(block.blockCode)
                }
                showFeedingAlert(alertData)
            }
            -1 -> showMessage(null)
            else -> showMessage(msg)
        }
    }

    /**
     * Switches to the main thread because callers run on background coroutines; pushing inside the
     * same block keeps the stack order matching the order in which alerts appear.
     */
    private fun pushAlert(alert: IPetAlert) {
        GlobalScope.launch(Dispatchers.Main) {
            alertStack.push(alert)
            alert.show()
        }
    }

    private fun showFeedingAlert(alertData: PetFeedingAlert.FeedingAlertData) {
        getActivity()?.let { activity ->
            val feedingAlert = PetFeedingAlert(activity, alertData)
            feedingAlert.onAlertClickCallback(this)
            pushAlert(feedingAlert)
        }
    }

    /**
     * Sends one feed request in a background coroutine. A successful reply with data marks feeding
     * as true and goes through onFeedResult with the stored blockRoom. Code 4002 closes the top
     * alert and starts the recharge flow, and any other failure shows the server message.
     */
    private fun goFeed(blockId: String, feedCatFoodNumber: Int, blockCode: String, feedSource: Int) {
        GlobalScope.launch {
            val feedRequest = UserFeedCatFoodRequest()
            feedRequest.setId(blockId)
            feedRequest.setFeedQuantity(feedCatFoodNumber)
            feedRequest.setBlockCode(blockCode)
            feedRequest.setFeedSource(feedSource)
            feedRequest.setTimestamp(System.currentTimeMillis())
            val hiResponse = feedService.feedUserCatFood(feedRequest).await()
            Logger.log("feed", "goFeedCatFood = ${hiResponse.isSuccess()}, data = ${hiResponse.getData()}")
            if (hiResponse.isSuccessWithLoginCheck()) {
                val feedResult = hiResponse.getData()
                // A success without data shows nothing.
                if (feedResult != null) {
                    setFeeding(true)
                    onFeedResult(feedResult.getStatus(), "", feedResult.getRecordId(), blockRoom, hiResponse.getMsg())
                }
            } else if (hiResponse.getCode() == 4002) {
                dismissAlert()
                showNoFeedMoney()
            } else {
                showMessage(hiResponse.getMsg())
            }
        }
    }

    /**
     * Hides the loading indicator started by showNoFeedMoneyNew before showing the recharge alert;
     * nothing is shown if the activity is gone.
     */
    private fun showRechargeAlert(params: HashMap<String, Any?>) {
        hideLoading()
        getActivity()?.let { activity ->
            Logger.log(logTag, "feed--> PetFeedRechargeAlert")
            val alert = PetTicketHotelPayAlert(activity, params)
            alert.onAlertClickCallback(this)
            pushAlert(alert)
        }
    }

    /**
     * Builds the recharge alert parameters. showSupport starts at "0" and the location is added
     * when known. The production list combines the first type-1 entry, marked as a share item with
     * an empty price, with each type-2 entry whose value is a map holding coinNum and
     * chargeAmount. The first type-2 entry is marked selected and also stored as selectedItem. For
     * example, one type-1 entry and two map entries give three productions.
     */
    private fun buildFeedParams(config: HashMap<String, List<NewConfigResponse>>): HashMap<String, Any?> {
        val feedParams = HashMap<String, Any?>()
        val productionItem = RechargeProductionItem()

        feedParams["showSupport"] = "0"
        val location = LocationManager.getInstance().getCurrentLatLng()
        if (location != null) {
            feedParams["latitude"] = location.latitude.toString()
            feedParams["longitude"] = location.longitude.toString()
        }
        feedParams[""] = feedContent?.leftFeedMoney
        val productions = ArrayList<HashMap<String, Any?>>()

        config["1"]?.forEachIndexed { index, newConfigResponse ->
            if (index == 0) {
                // The productions list is attached only here, so it is missing from the result
                // when type 1 has no entries, even if type 2 adds items to the list.
                feedParams["productions"] = productions
                productionItem.setShare(1)
                productionItem.setProcutionId(newConfigResponse.getConfigKey().toString())
                productionItem.setNum(newConfigResponse.getConfigValue().toString())
                productionItem.setPrice("")
                productions.add(productionItem.toHashMap())
            }
            Unit
        }
        config["2"]?.forEachIndexed { index, config2 ->
            val model = config2.getConfigValue()
            // Entries whose value is not a map are skipped, yet the index still counts them, so if
            // the first entry is skipped no item is selected.
            if (model is Map<*, *>) {
                val priceInfo = RechargeProductionItem()
                priceInfo.setProcutionId(config2.getConfigKey().toString())
                priceInfo.setNum(model["coinNum"].toString())
                priceInfo.setPrice(model["chargeAmount"].toString())
                if (index == 0) {
                    priceInfo.setSelected(1)
                    feedParams["selectedItem"] = priceInfo.toHashMap()
                }
                productions.add(priceInfo.toHashMap())
            }
        }
        return feedParams
    }

    /**
     * Loads backend config once and parses it, then runs block only when parsing produced
     * configMap, which needs at least one type-1 entry. On a failed request a message is shown,
     * and block is skipped unless an earlier call already filled configMap.
     */
    private fun initConfigData(block: (() -> Unit)? = null) {
        GlobalScope.launch {
            if (backendConfig == null) {
                val backendRequest = NewBackendConfigRequest()
                backendRequest.setConfigType(arrayOf("1", "2", "3"))
                Logger.log(logTag, "feed--> init getBackendConfig configType=${backendRequest.getConfigType()}")
                val hiResponse = feedService.fetchNewBackendConfig(backendRequest).await()
                Logger.log(logTag, "feed--> init getBackendConfig")
                if (hiResponse.isSuccess()) {
                    Logger.log(logTag, "feed--> init getBackendConfig isSuccess")
                    val config = hiResponse.getData()
                    if (config != null) {
                        Logger.log(logTag, "feed--> init getBackendConfig have data=$config")
                        backendConfig = config
                        parseConfig()
                    } else {
                        Logger.log(logTag, "feed--> init getBackendConfig no data")
                        showMessage(null)
                        return@launch
                    }
                } else {
                    Logger.log(logTag, "feed--> init getBackendConfig faile")
                    showMessage(hiResponse.getMsg())
                }
            } else {
                Logger.log(logTag, "feed--> init have getBackendConfig")
                // Parsing an already loaded config again re-applies the share text and the type-3
                // values.
                parseConfig()
            }
            if (configMap != null) {
                block?.invoke()
            }
        }
    }

    /**
     * Fetches feed content and coin info in two parallel coroutines. Each one ends by calling
     * onPreloadComplete, which runs block once both have returned. A failed request nulls its
     * field and shows the server message but still counts toward completion.
     */
    private fun updateFeedPreloadData(block: () -> Unit) {
        // Must be reset before launching so that the count starts over for this pair.
        readyCount = 0;

        GlobalScope.launch {
            val hiResponse = feedService.fetchBlockFeedContent(BlockFeedContentRequest()).await()
            Log.d("feed", "getUserFeedContent = ${hiResponse.isSuccess()}, content = ${hiResponse.getData()}")
            if (hiResponse.isSuccessWithLoginCheck()) {
                feedContent = hiResponse.getData()
            } else {
                feedContent = null
                showMessage(hiResponse.getMsg())
            }
            onPreloadComplete(block)
        }

        GlobalScope.launch {
            val hiResponse = feedService.fetchUserCoinInfo(UserCoinInfoRequest()).await()
            Log.d("feed", "getUserGlobalDataRequest = ${hiResponse.isSuccess()}, content = ${hiResponse.getData()}")
            if (hiResponse.isSuccessWithLoginCheck()) {
                coinInfo = hiResponse.getData()
            } else {
                coinInfo = null
                showMessage(hiResponse.getMsg())
            }
            onPreloadComplete(block)
        }
    }

    /**
     * Applies config. The first type-1 value becomes the share text, is stored in configMap under
     * invitedFeedKey, and is saved to shared preferences when an activity is alive. Type-3 entries
     * keyed config_feed and config_feed_count replace feedCoinNum and feedCount, and other keys
     * are ignored.
     */
    private fun parseConfig() {
        // A local copy, so the rest of the function reads a stable non-null value.
        val backendConfig = backendConfig ?: return

        backendConfig["1"]?.forEachIndexed { index, newConfigResponse ->
            if (index == 0) {
                if (configMap == null) {
                    configMap = HashMap<String, Any?>()
                }
                Logger.log(logTag, "${newConfigResponse.getConfigValue()}")
                setShareText(newConfigResponse.getConfigValue().toString())
                configMap?.put(invitedFeedKey, newConfigResponse.getConfigValue())
                getActivity()?.let {
                    SPHandle.getDefault(it).putString(invitedFeedKey, newConfigResponse.getConfigValue().toString())
                }
            }
        }

        backendConfig["3"]?.forEach {
            if (it.getConfigKey() == "config_feed") {
                Logger.log(logTag, "feed--> init thirdConfig 爱心币数量 config_feed=${it.getConfigValue()}")
                feedCoinNum = it.getConfigValue().toString()
            } else if (it.getConfigKey() == "config_feed_count") {
                Logger.log(logTag, "feed--> init thirdConfig 投喂克数 configFeedCount=${it.getConfigValue()}")
                feedCount = it.getConfigValue().toString()
            }
        }
    }

    /**
     * Posted to the main thread because toasts are requested from background coroutines; skipped
     * when there is no live activity.
     */
    private fun showToast(msg: String?) {
        getActivity()?.let {
            PetGlobalScope.launch(Dispatchers.Main) {
                Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reloads balance and content, copies the general coin count into leftFeedMoney (0 when coin
     * info is missing), and shows the feed alert; nothing opens when the content request failed.
     */
    private fun refreshFeedAndShowAlert() {
        updateFeedPreloadData {
            feedContent?.let {
                it.leftFeedMoney = coinInfo?.getGeneral() ?: 0
                showFeedAlert()
            }
        }
    }

    /**
     * A null or empty message becomes an empty toast text.
     */
    private fun showMessage(msg: String?) {
        showToast(if (msg.isNullOrEmpty()) "" else msg)
    }

    /**
     * Returns the stored activity only while it exists and is not destroyed; the return inside
     * also exits the function, so callers get null for a cleared or destroyed activity.
     */
    private fun getActivity(): Activity? {
        return activityRef?.get().also {
            if (it == null || it.isDestroyed) {
                return null
            }
        }
    }

    /**
     * Reloads the balance before showing the success alert so that the remaining coins reflect the
     * completed feed; feed count and balance are set only when content loaded.
     */
    private fun showFeedSuccessAlert(prompt: String) {
        updateFeedPreloadData {
            val alertData = PetFeedAlert.FeedAlertData()
            alertData.setType("feed_success")
            feedContent?.let {
                alertData.setLeftFeedMoney(it.leftFeedMoney.toString())
                alertData.setFeedCount(feedCount)
            }
            alertData.setTitle("")
            alertData.setDesc("")
            alertData.setPrompt(prompt)
            getActivity()?.let { activity ->
                val successAlert = PetFeedSuccAlert(activity, alertData)
                successAlert.onAlertClickCallback(this)
                pushAlert(successAlert)
            }
        }
    }

    /**
     * Feeds at once when the cat house reports 0 for getFeedCatHouseNumber, the balance covers
     * feedCoinNum and no feed is marked in progress; otherwise it shows the feed alert. For
     * example, with feedCoinNum "10", a balance of 12 and that number at 0, goFeed is called with
     * feedCount grams, while a balance of 8 opens the alert instead.
     */
    private fun showFeedAlert() {
        // Without content or a cat house, nothing happens.
        val feedContent = feedContent ?: return
        val blockRoom = blockRoom ?: return
        val blockDetail = blockRoom.catHouseDetail
        if (blockDetail != null) {
            val liteInfo = blockDetail.liteInfo
            if (liteInfo != null && liteInfo.getFeedCatHouseNumber() == 0
                && feedContent.leftFeedMoney >= feedCoinNum.toInt() && !feeding) {
                goFeed(blockRoom.catHouseId, feedCount.toInt(), blockRoom.blockCode, 0)
                return
            }
        }
        feedContent.content = feedContent.content
        // The alert receives the content map plus feedMoney, set to the feed count in grams.
        val hashMap = feedContent.toHashMap()
        hashMap["feedMoney"] = feedCount
        getActivity()?.let { activity ->
            val feedAlert = PetFeedAlert(activity, hashMap)
            feedAlert.onAlertClickCallback(this)
            pushAlert(feedAlert)
        }
    }

    /**
     * Makes sure configMap exists before the recharge flow; when it is missing, config is loaded
     * first, and the flow runs only if that load produced configMap.
     */
    private fun showNoFeedMoney() {
        if (configMap != null) {
            showNoFeedMoneyNew()
        } else {
            initConfigData {
                showNoFeedMoneyNew()
            }
        }
    }

    /**
     * Builds recharge parameters from cached or freshly fetched config, then races a support query
     * against a one-second timer, and whichever comes first shows the recharge alert. A support
     * reply with data adds showSupport "1" and the order details, and a failed query shows the
     * alert with the plain parameters.
     */
    private fun showNoFeedMoneyNew() {
        showLoading()
        GlobalScope.launch {
            val params = HashMap<String, Any?>()
            if (backendConfig.isNullOrEmpty()) {
                val backendRequest = NewBackendConfigRequest()
                backendRequest.setConfigType(arrayOf("1", "2", "3"))
                val hiResponse = feedService.fetchNewBackendConfig(backendRequest).await()
                Logger.log(logTag, "feed--> getBackendConfig")
                if (hiResponse.isSuccessWithLoginCheck()) {
                    Logger.log(logTag, "feed--> getBackendConfig isSuccessWithLoginCheck")
                    val config = hiResponse.getData()
                    if (config != null) {
                        Logger.log(logTag, "feed--> getBackendConfig have data=$config")
                        backendConfig = config
                        params.putAll(buildFeedParams(config))
                    } else {
                        Logger.log(logTag, "feed--> getBackendConfig no data")
                        showMessage(null)
                        return@launch
                    }
                } else {
                    Logger.log(logTag, "feed--> getBackendConfig faile")
                    showMessage(hiResponse.getMsg())
                    hideLoading()
                    return@launch
                }
            } else {
                backendConfig?.let {
                    Logger.log(logTag, "feed--> have backendConfig")
                    params.putAll(buildFeedParams(it))
                }
            }
            // If the support query has not answered within a second, show the recharge alert without it
            GlobalScope.launch {
                Logger.log(logTag, "")
                delay(1000)
                Logger.log(logTag, "")
                // The flag is read after the delay. It is reset to false below before the query
                // starts, so it reflects this query, and while it is still false the pending call
                // is cancelled and the alert shows without support data.
                if (!waitSupportReady) {
                    Logger.log(logTag, "")
                    waitSupportCall?.cancel()
                    showRechargeAlert(params)
                    Logger.log(logTag, "feed--> 弹窗")
                }
            }
            // Reset before the query so that a value left over from an earlier run cannot suppress
            // the timer.
            waitSupportReady = false
            val waitSupportParams = WaitSupportCatHouseRequest()
            getActivity()?.let {
                waitSupportParams.setUserId(PetBlockUtils.getUserId(it))
            }
            val location = LocationManager.getInstance().getCurrentLatLng()
            if (location != null) {
                waitSupportParams.setLatitude(location.latitude.toString())
                waitSupportParams.setLongitude(location.longitude.toString())
            }
            waitSupportCall = feedService.fetchWaitSupportCatHouse(waitSupportParams)
            val hiResponse = waitSupportCall?.await()
            Logger.log(logTag, "feed--> queryWaitSupportCatHouse")
            // The same params map is shared with the timer coroutine, so entries added here also
            // reach an alert the timer shows later.
            if (hiResponse != null && hiResponse.isSuccessWithLoginCheck()) {
                Logger.log(logTag, "feed--> queryWaitSupportCatHouse isSuccessWithLoginCheck")
                val waitSupportResponse = hiResponse.getData()
                // A success without data leaves the flag false, so in that case only the timer
                // shows the alert.
                if (waitSupportResponse != null) {
                    waitSupportReady = true
                    params["showSupport"] = "1"
                    params["applyOrderId"] = waitSupportResponse.getApplyOrderDTO()?.getId()
                    params["coinNum"] = waitSupportResponse.getCoinNum()
                    params[""] = waitSupportResponse.getFee()
                    params["text"] = waitSupportResponse.getText()
                    params["catHouseName"] = waitSupportResponse.getApplyOrderDTO()?.getName()
                    showRechargeAlert(params)
                }
                Logger.log(logTag, "feed--> end")
            } else {
                // Marking the query ready here stops the timer from showing a second alert if it
                // has not fired yet.
                waitSupportReady = true
                showRechargeAlert(params)
                Logger.log(logTag, "feed--> queryWaitSupportCatHouse faile")
            }
        }
    }

    private fun showLoading() {
        GlobalScope.launch(Dispatchers.Main) {
            getActivity()?.let { LoadingUtil.showLoading(it) }
        }
    }

    private fun hideLoading() {
        GlobalScope.launch(Dispatchers.Main) {
            getActivity()?.let { LoadingUtil.hideLoading(it) }
        }
    }

    /**
     * Takes the share text from configMap, or an empty text when config is not loaded; the cast
     * expects the type-1 value to be a String.
     */
    private fun showShareAlert() {
        getActivity()?.let { activity ->
            val configMap = configMap
            val share = if (configMap == null) "" else configMap[invitedFeedKey] as String
            val shareAlert = PetFeedShareAlert(activity, share)
            shareAlert.onAlertClickCallback(this)
            pushAlert(shareAlert)
        }
    }

    /**
     * Pops and dismisses the newest alert; on an empty stack it does nothing.
     */
    private fun dismissAlert() {
        if (alertStack.size > 0) {
            alertStack.pop().dismiss()
        }
    }

    // Runs the callback once both preload requests have returned
    @Synchronized
    fun onPreloadComplete(block: () -> Unit) {
        // The lock matters because the two preload coroutines can finish on different threads; it
        // makes each increment count, so exactly one caller sees 2.
        readyCount++
        if (readyCount == 2) {
            if (feedContent == null) {
                // A failed content request clears started so that a later startSession can run
                // again.
                started = false
            } else {
                feedContent?.leftFeedMoney = coinInfo?.getGeneral() ?: 0
            }
            // The block runs on the coroutine thread that finished second, not on the main thread.
            block.invoke()
        }
    }

    fun getShareText(): String {
        return shareText
    }

    /**
     * Query for the mini-program share path, built from the share user, the cat house and the
     * source page.
     */
    fun buildSharePath(shareData: DynamicShareData): String {
        return "?shareUserId=${shareData.getShareUserId()}&catHouseId=${shareData.catHouseId}&fromPageId=${shareData.getFromPageId()}"
    }

    fun setShareText(text: String) {
        shareText = text
    }

    /**
     * A stored thumbnail is used directly by the share actions; null makes them load a cover image
     * instead.
     */
    fun setThumbnail(bitmap: Bitmap?) {
        if (bitmap== null) {
            Logger.log("share--> bitmap is null")
        }else {
            Logger.log("share--> bitmap is not null")
        }
        this.thumbnail = bitmap
    }

    /**
     * Invoked with true after a successful feed.
     */
    fun setResultCallback(callback: (Boolean) -> Unit) {
        this.resultCallback = callback
    }

    fun setCoverUrl(coverUrl: String?) {
        Logger.log("share--> coverUrl=$coverUrl")
        this.coverUrl = coverUrl
    }

    /**
     * Dispatches alert actions. feed.do feeds with the stored cat house, feed.share swaps to the
     * share alert, and feed.result handles a feed status sent by an alert. The two share actions
     * build share data and send it, pay.success refreshes after a delay, and wukong.dismiss pops
     * the stack. Unknown actions are ignored, and every path returns true.
     */
    override fun onAction(action: String, params: Map<String, Any>?): Boolean {
        when (action) {
            "feed.do" -> {
                dismissAlert()
                // Without a stored cat house, the click only closes the alert.
                val blockRoom = blockRoom ?: return true
                goFeed(blockRoom.catHouseId, feedCount.toInt(), blockRoom.blockCode, 0)
            }
            "feed.share" -> {
                dismissAlert()
                showShareAlert()
            }
            "feed.result" -> {
                Logger.log(logTag, "feed result, status = ${params?.get("status")}")
                dismissAlert()
                params ?: return true
                // Requires data to be a map and status an Int; the unchecked casts throw
                // ClassCastException otherwise.
                val data = params["data"] as Map<String, Any?>
                val status = data["status"] as Int
                val feedCatFullCountMessage = data["feedCatFullCountMessage"] ?: ""
                val code = data["code"]?.toString() ?: ""
                // Statuses 2, 3 and 4 reuse onFeedResult with the server's full-count message as
                // the prompt, no record id and no cat house; for example, status 4 with message m
                // shows the success alert with prompt m.
                if (status == 2 || status == 4 || status == 3) {
                    onFeedResult(status, feedCatFullCountMessage as String, "", null, "")
                    return true
                }
                // Code 4002 starts the recharge flow, as in goFeed.
                if (code == "4002") {
                    dismissAlert()
                    showNoFeedMoney()
                    return true
                }
                val msg = data["msg"]
                showMessage(if (msg is String) msg else null)
            }
            "feed.doShareFriend" -> {
                Logger.log("share--> CLICK_SHARE_FRIEND")

                val activity = getActivity() ?: return true
                // Share type "3" and block type "1" are fixed for this action.
                val dynamicShareData = DynamicShareData()
                dynamicShareData.setShareType("3")
                dynamicShareData.setBlockType("1")
                dynamicShareData.setBusinessId(blockRoom?.catHouseId ?: "")
                dynamicShareData.setShareUserId (PetBlockUtils.getUserId(activity).toString())
                dynamicShareData.setCatHouseName(blockRoom?.catHouseName ?: "")
                dynamicShareData.setCatHouseId(blockRoom?.catHouseId ?: "")
                dynamicShareData.setTitle(PetSharePreload.getInstance().getShareTitle())
                dynamicShareData.setDesc("${dynamicShareData.catHouseName}")
                dynamicShareData.setFromPageId("pages-cathouse-living-living")
                dynamicShareData.setShareForm(PetRecTraceManager.MIAOWA_APP_SHARE_WECHAT_FRIEND)
                val sharePath = "/pages/index/index${buildSharePath(dynamicShareData)}"
                Logger.log("share--> path=$sharePath")

                // The link is the configured domainFormat followed by the query string, which
                // includes the current time.
                val query = buildShareQuery(dynamicShareData)
                val url = PetSharePreload.getInstance().getConfig("domainFormat") + query

                val thumbnail = this.thumbnail
                // Without a thumbnail, the cover image is loaded and resized to 500×400 when
                // getShareType is "0" and to 160×160 otherwise; if loading returns null, nothing
                // is shared.
                if (thumbnail == null) {
                    val useOriginalUrl = PetSharePreload.getInstance().getShareType() == "0"
                    val coverUrl = coverUrl ?: "";
                    val icon =
                        if (useOriginalUrl) PetOssUtils.getResizedUrl(coverUrl, 500, 400) else PetOssUtils.getResizedUrl(coverUrl, 160, 160)
                    WxShareUtil.loadBitmap(activity, icon) {
                        if (it != null) {
                            WxShareUtil.shareMiniProgram(activity, url, sharePath, dynamicShareData.getTitle(), dynamicShareData.getDesc(), it)
                        }
                    }
                }else {
                    WxShareUtil.shareMiniProgram(activity, url, sharePath, dynamicShareData.getTitle(), dynamicShareData.getDesc(), thumbnail!!)
                }
                // The alert is closed at once, before any asynchronous bitmap load finishes.
                dismissAlert()
            }
            "feed.doShareFriendCircle" -> {
                Logger.log("share--> CLICK_SHARE_FRIEND_CIRCLE")

                val activity = getActivity() ?: return true
                val dynamicShareData = DynamicShareData()
                dynamicShareData.setShareUserId(PetBlockUtils.getUserId(activity).toString())
                dynamicShareData.setShareType("3")
                dynamicShareData.setBlockType("1")
                dynamicShareData.setCatHouseName(blockRoom?.catHouseName ?: "")
                dynamicShareData.setBusinessId(blockRoom?.catHouseId ?: "")
                dynamicShareData.setTitle(PetSharePreload.getInstance().getShareTitle())
                dynamicShareData.setDesc("${dynamicShareData.catHouseName}")
                dynamicShareData.setAppVersion(AppUtils.getVersionName(activity))
                dynamicShareData.setShareForm(PetRecTraceManager.MIAOWA_APP_SHARE_PYQ)

                val query = buildShareQuery(dynamicShareData)
                val url = PetSharePreload.getInstance().getConfig("domainFormat") + query
                Logger.log("share--> path=$url")

                // Same fallback as the friend share, but always at 160×160, and an empty cover URL
                // is first replaced with a fixed default image.
                val thumbnail = this.thumbnail
                if (thumbnail == null) {
                    Logger.log("share--> thumbData is null")
                    if (this.coverUrl == "") {
                        this.coverUrl = "https://cdn.example/resource/images/share.jpg?x-oss-process=image/quality,q_80"
                    }
                    val coverUrl = this.coverUrl  ?: "";
                    val thumbUrl = PetOssUtils.getResizedUrl(coverUrl, 160, 160)
                    WxShareUtil.loadBitmap(activity, thumbUrl) {
                        if (it != null) {
                            Logger.log("share--> bitmap=${it.byteCount}")
                            WxShareUtil.shareWebPage(activity, url, dynamicShareData.getTitle(), it)
                        }
                    }
                }else {
                    Logger.log("share--> thumbData is not null")
                    WxShareUtil.shareWebPage(activity, url, dynamicShareData.getTitle(), thumbnail!!)
                }
                dismissAlert()
            }
            "pay.success" -> {
                // Waits one second on the main looper, then closes the payment alert and reloads
                // content and balance so the feed alert reopens with the new coin count.
                Handler(Looper.getMainLooper()).postDelayed({
                    dismissAlert()
                    refreshFeedAndShowAlert()
                }, 1000)
            }
            "wukong.dismiss" -> {
                Logger.log("alert", "do action - wukong dismiss")
                // Only removes the top entry without calling dismiss; the emptiness check keeps
                // pop from throwing EmptyStackException.
                if (alertStack.isNotEmpty()) {
                    alertStack.pop()
                }
                return true
            }
        }
        return true
    }

    /**
     * Query for the shared link; currTime makes each generated link different.
     */
    fun buildShareQuery(dynamicShareData: DynamicShareData): String {
        val currTime = "&currTime=${System.currentTimeMillis()}"
        return "?shareUserId=${dynamicShareData.getShareUserId()}&shareType=${dynamicShareData.getShareType()}&blockType=${dynamicShareData.getBlockType()}&shareForm=${dynamicShareData.getShareForm()}&businessId=${dynamicShareData.getBusinessId()}&catHouseId=${dynamicShareData.catHouseId}&catHouseName=${dynamicShareData.catHouseName}${currTime}"
    }

    /**
     * Stores the cat house and the activity, then shows the share alert with the current
     * shareText; unlike enterFeed, it accepts nulls and has no tap throttle.
     */
    fun openShareAlert(activity: Activity?, blockRoom: BlockRoomData?) {
        this.blockRoom = blockRoom
        activityRef = WeakReference(activity)
        val shareAlert = PetFeedShareAlert(activity, shareText);
        shareAlert.onAlertClickCallback(this)
        pushAlert(shareAlert)
    }

    /**
     * Runs once per session: later calls return early until a failed content preload clears
     * started. It records the user id and preloads config with no follow-up block.
     */
    fun startSession(userid: String) {
        if (started) {
            return
        }
        started = true
        readyCount = 0
        this.userId = userid
        initConfigData()
    }

    /**
     * Ignores null arguments and taps within 1000 ms of the last accepted one. For example, taps
     * at t, t+800 ms and t+1500 ms open the flow only at t and t+1500, because a dropped tap does
     * not update lastClickTime.
     */
    fun enterFeed(activity: Activity?, blockRoom: BlockRoomData?) {
        if (activity == null || blockRoom == null) {
            return
        }
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime <= 1000) {
            return
        }
        lastClickTime = currentTime
        this.blockRoom = blockRoom
        activityRef = WeakReference(activity)
        refreshFeedAndShowAlert()
    }
}
