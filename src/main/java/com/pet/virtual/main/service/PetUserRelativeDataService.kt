/*
 * Serves the user-centre data behind IPetUserRelativeDataService: profiles, follow, fan and
 * recommend lists, subscriptions, adoption progress, and follow or block actions. Each call
 * launches a coroutine on the shared PetScope, awaits a MineNetClient request, and most hand the
 * result to the caller through runOnUIThread, which relaunches on Dispatchers.Main. The shared
 * userId is loaded from preferences in attach and again on login, cleared by clearSession on
 * logout, sent as the caller id in many requests, and chooses the own-user or other-user branch
 * through isCurrentUser. Call attach before anything else so appContext and userId are set.
 * PetDataCache keeps JSON copies of the own profile and cat house, used as the offline fallback
 * and by isLoggedIn.
 */
package com.pet.virtual.main.service

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSON
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.magiccube.utils.isNotNullOrEmpty
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.platform.service.bottomtab.BottomDotStyle
import com.cytavel.platform.service.bottomtab.IBottomTabService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.hello.pet.support.cache.PetDataCache
import com.hello.pet.support.scope.PetScope
import com.hello.pet.support.servicemanager.IPetDataService
import com.hello.pet.support.servicemanager.IPetRequestCallback
import com.hello.pet.support.servicemanager.PetServiceResult
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.virtual.main.model.api.AdoptProgressRequest
import com.pet.virtual.main.model.api.CareRecordsRequest
import com.pet.virtual.main.model.api.CatHouseSubscribeRequest
import com.pet.virtual.main.model.api.ClientUserInfoRequest
import com.pet.virtual.main.model.api.NoticeConfigRequest
import com.pet.virtual.main.model.api.RemindAdoptRequest
import com.pet.virtual.main.model.api.UserBlockRequest
import com.pet.virtual.main.model.api.UserCatSubscribeListRequest
import com.pet.virtual.main.model.api.UserFansListRequest
import com.pet.virtual.main.model.api.UserFollowListRequest
import com.pet.virtual.main.model.api.UserFollowRequest
import com.pet.virtual.main.model.api.UserGeneralReport
import com.pet.virtual.main.model.api.UserInfoRequest
import com.pet.virtual.main.model.api.UserPreferNumberRequest
import com.pet.virtual.main.model.api.UserRecommendListRequest
import com.pet.virtual.main.model.api.UserRelationshipStatisticsRequest
import com.pet.virtual.main.model.api.UserRelationshipStatusRequest
import com.pet.virtual.main.model.entity.AdoptProgressResult
import com.pet.virtual.main.model.entity.CareRecordsResp
import com.pet.virtual.main.model.entity.RelationshipStatisticDetail
import com.pet.virtual.main.model.entity.UserFollowFansDetail
import com.pet.virtual.main.model.entity.UserPreferDetail
import com.pet.virtual.main.model.entity.UserSubscribesDetail
import com.pet.virtual.main.net.MineNetClient
import com.pet.virtual.main.service.model.PetUserInfo
import com.pet.virtual.main.utils.NetUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PetUserRelativeDataService : IPetDataService, IPetUserRelativeDataService {

    /**
     * Resolved through the router on first use, which happens in attach; if the router has no
     * account service, no login or logout observer is registered.
     */
    private val accountService by lazy {
        HelloRouter.getService(IAccountService::class.java)
    }

    /**
     * Holds only the application context, never the context passed in; it stays null until attach
     * and is needed for the network check, login navigation and the fans broadcast.
     */
    private var appContext: Context? = null
    private val mineService = MineNetClient.getService()
    /**
     * Every network call in this class is launched in this scope, and runOnUIThread launches its
     * main-thread tasks here too.
     */
    private var scope = PetScope()
    /**
     * Empty until loadUserId finds a stored id, and again after clearSession; while it is empty,
     * isCurrentUser matches an empty queried id.
     */
    private var userId = ""

    /**
     * Runs on the main thread at the end of fetchUserInfo; it reports SUCCESS or FAILED from the
     * response's own flag and passes the response data in both cases.
     */
    private inner class UserInfoResultTask(
        private var res: Ref.ObjectRef<HiResponse<PetUserInfo>>,
        private var callback: ((result: PetServiceResult, data: PetUserInfo?) -> Unit)
    ) :
        () -> Unit {
        override fun invoke() {
            if (res.element!!.isSuccess) {
                callback.invoke(PetServiceResult.SUCCESS, res.element!!.data)
            } else {
                callback.invoke(PetServiceResult.FAILED, res.element!!.data)
            }
        }
    }

    /**
     * Used when the other-user branch of fetchUserInfo hits a token error: reports FAILED with
     * whatever data the response held, then opens the login route with the application context.
     */
    private inner class OtherUserTokenFailureTask(
        private var callback: ((result: PetServiceResult, data: PetUserInfo?) -> Unit),
        private var res: Ref.ObjectRef<HiResponse<PetUserInfo>>,
        private var owner: PetUserRelativeDataService
    ) :
        () -> Unit {
        override fun invoke() {
            callback.invoke(PetServiceResult.FAILED, res.element?.data)
            HelloRouter.navigate(owner.appContext, "/user/login")
        }
    }

    /**
     * Same steps as OtherUserTokenFailureTask, but for the own-profile branch, where the token
     * error comes from the userInfo response itself.
     */
    private inner class OwnUserTokenFailureTask(
        private var callback: ((result: PetServiceResult, data: PetUserInfo?) -> Unit),
        private var res: Ref.ObjectRef<HiResponse<PetUserInfo>>,
        private var owner: PetUserRelativeDataService
    ) :
        () -> Unit {
        override fun invoke() {
            callback.invoke(PetServiceResult.FAILED, res.element?.data)
            HelloRouter.navigate(owner.appContext, "/user/login")
        }
    }


    /**
     * Sets the "petMe" tab badge to the count as a number-style dot, then sends a local broadcast
     * so screens listening for that action refresh the user info; the count is narrowed from Long
     * to Int.
     */
    private inner class NewFansBadgeTask(
        private var number: Ref.LongRef,
        private var owner: PetUserRelativeDataService
    ) :
        () -> Unit {
        override fun invoke() {
            HelloRouter.getService(IBottomTabService::class.java)?.showMsgNumberByTag(
                "petMe",
                number.element.toInt(),
                BottomDotStyle.NUMBER
            )
            val updateIntent = Intent("com.hello.pet.update.userinfo")
            LocalBroadcastManager.getInstance(owner.appContext!!).sendBroadcast(updateIntent)
        }
    }

    /**
     * Call once before any other method: it stores the context, reads userId right away, and
     * registers an observer so a later login reloads the id and a logout clears the session. Every
     * call registers one more observer.
     */
    fun attach(context: Context?) {
        this.appContext = context?.applicationContext
        loadUserId()
        val accountServiceObserver = object : IAccountService.Observer {
            override fun onLoginSuccess() {
                loadUserId()
            }

            override fun onLoginCancel() {

            }

            override fun onLoginFailure() {

            }

            override fun onLogout() {
                clearSession()
            }

        }
        accountService?.registerObserver(accountServiceObserver)
    }

    override fun queryCircleFeeds(
        feedType: Int,
        callback: (PetServiceResult, List<PetCircleFeedListRecord>?) -> Unit
    ) {

    }

    /**
     * Decides the badge count: on the "petMe" tab the badge is cleared and newFans is stored as
     * already seen; on another tab the badge is hidden only when the count equals the stored one.
     * Example: 3 seen on petMe stores "3"; a later 3 on another tab shows 0, while 5 shows 5. A
     * count of zero or less is stored and shown as is.
     */
    override fun onNewFansNotify(newFans: Long) {
        Log.d("uc", "onNewFansNotify tab name = ${getCurrentTab()}, new fans = $newFans")
        var final = newFans
        if (newFans > 0) {
            if ("petMe" != getCurrentTab()) {
                val clearFansCountElement =
                    PetDataCache.INSTANCE.getString("fans_tab_prompt_clear_Count", "0")
                // The stored value defaults to "0", so a first notification of 4 on another tab
                // does not match and shows 4.
                if (clearFansCountElement.isNotNullOrEmpty()) {
                    val clearCurrentCount = clearFansCountElement.toLong()
                    if (clearCurrentCount == newFans) {
                        final = 0
                    }
                }
            } else {
                final = 0
                PetDataCache.INSTANCE.put("fans_tab_prompt_clear_Count", "$newFans")
            }
        } else {
            PetDataCache.INSTANCE.put("fans_tab_prompt_clear_Count", "$newFans")
        }
        // Both userinfo keys always get the raw count, whatever badge number was chosen above.
        PetDataCache.INSTANCE.put("fans_userinfo_prompt", "$newFans")
        PetDataCache.INSTANCE.put("fans_userinfo_tab_count", "$newFans")
        // Posted to the main thread because the task touches the bottom tab and sends a broadcast.
        runOnUIThread(NewFansBadgeTask(Ref.LongRef().apply { element = final }, this))
    }

    /**
     * Reports SUCCESS or FAILED from the response flag on the main thread, passing the response
     * data either way.
     */
    override fun queryCareRecords(
        request: CareRecordsRequest,
        callback: (PetServiceResult, CareRecordsResp?) -> Unit
    ) {
        scope.launch {
            val resp = mineService.getCareRecords(request).await()
            runOnUIThread {
                callback(
                    if (resp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED,
                    resp.getData()
                )
            }
        }
    }

    /**
     * The callback gets only the status, on the main thread.
     */
    override fun updateNoticeConfig(
        noticeConfigRequest: NoticeConfigRequest,
        callback: (PetServiceResult) -> Unit
    ) {
        scope.launch {
            val resp = mineService.setNoticeConfig(noticeConfigRequest)
            val result = resp.await()
            runOnUIThread {
                callback(
                    if (result.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED
                )
            }
        }
    }

    override fun remindAdopt(
        remindAdoptRequest: RemindAdoptRequest,
        callback: (PetServiceResult) -> Unit
    ) {
        scope.launch {
            val resp = mineService.remindAdoptPet(remindAdoptRequest)
            val result = resp.await()
            runOnUIThread {
                callback(
                    if (result.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED
                )
            }
        }
    }

    /**
     * Fire-and-forget: a null id falls back to the current userId, and the response is awaited but
     * ignored, so the caller gets no result.
     */
    override fun reportClearFansCount(userID: String?) {
        scope.launch {
        val request =
            UserGeneralReport()
        request.userId = userID ?: userId
        mineService.generalReport(request).await()
        }
    }

    /**
     * The parameter userId is the list owner; queryId, written with the qualified this, is the
     * logged-in user's id from the field.
     */
    override fun querySubscribes(
        userId: String,
        curPage: Int,
        pageSize: Int,
        callback: (result: PetServiceResult, data: UserSubscribesDetail?) -> Unit
    ) {
        scope.launch {
        val request = UserCatSubscribeListRequest(
            curPage = curPage,
            pageSize = pageSize,
            userId = userId,
            queryId = this@PetUserRelativeDataService.userId
        )

        // With no current fix, latitude and longitude stay unset on the request.
        val location = LocationManager.getInstance().getCurrentLatLng()
        location?.also {
            request.latitude = it.latitude.toString()
            request.longitude = it.longitude.toString()
        }
        val res =
            mineService.getSubscribeList(request)
                .await()
        runOnUIThread(requestSubscribeRecordsCallback(res, callback))
        }
    }

    override fun request(path: String?, config: MutableMap<String, Any>?, callback: IPetRequestCallback?) {

    }

    /**
     * Type 1 follows and type 2 (in unfollowUser) unfollows through the same endpoint. userId
     * is read when the request is built, before the coroutine starts.
     */
    override fun followUser(followeeUserId: String, callback: (PetServiceResult) -> Unit) {
        val userFollowRequest = UserFollowRequest().apply {
            setUserId(this@PetUserRelativeDataService.userId)
            setFolloweeUserId(followeeUserId.orEmpty())
            setType(1)
        }
        scope.launch {
            val resp = mineService.followUser(userFollowRequest).await()
            runOnUIThread {
                callback(
                    if (resp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED
                )
            }
        }
    }

    /**
     * Uses one of three paths. Offline and querying self, it reads the cached profile. Online and
     * querying self, it merges userInfo with relationship statistics of type 1 and prefer counts,
     * then caches the result. For another user, it merges client info, statistics of type 2,
     * prefer counts and relation status. A token error clears the stored user and sends the user
     * to login.
     */
    override fun fetchUserInfo(
        queriedId: String,
        callback: (PetServiceResult, PetUserInfo?) -> Unit
    ) {
        // The offline shortcut applies only to the own profile; another user's profile is still
        // requested from the network when offline.
        if (NetUtils.isNetworkAvailable(appContext).not() && isCurrentUser(queriedId)) {
            scope.launch {
                val content = PetDataCache.INSTANCE.getString("pet_userinfo_cache_key", "")
                // An empty cache or JSON that fails to parse gives FAILED with null; a parsed
                // profile is returned with CACHE, not SUCCESS.
                val result = try {
                    if (content.isNotNullOrEmpty()) JSON.parseObject(content, PetUserInfo::class.java) else null
                } catch (e: Exception) {
                    null
                }
                runOnUIThread {
                    callback(if (result != null) PetServiceResult.CACHE else PetServiceResult.FAILED, result)
                }
            }
        } else {
            scope.launch {
                val rsp = if (isCurrentUser(queriedId)) {
                    val userInfoResp = mineService.userInfo(
                        UserInfoRequest(
                            queriedId.orEmpty()
                        )
                    ).await()
                    // The stored user and session are wiped only when a token is still saved;
                    // either way the login route opens, and return@launch skips the other calls
                    // and UserInfoResultTask so the callback fires only once.
                    if (userInfoResp.isSuccess().not() && userInfoResp.isTokenError()) {
                        if (!TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken())) {
                            DBAccessor.getInstance().getUserAccessor().clearUser()
                            clearSession()
                        }
                        runOnUIThread(OwnUserTokenFailureTask(callback, Ref.ObjectRef<HiResponse<PetUserInfo>>().apply { element = userInfoResp }, this@PetUserRelativeDataService))
                        return@launch
                    }
                    // The success of the statistics and prefer responses is not checked; missing
                    // data turns each count into 0 through the elvis defaults.
                    val userResp = mineService.queryRelationshipStatistics(
                        UserRelationshipStatisticsRequest(
                            queriedId.orEmpty(),
                            1
                        )
                    ).await()
                    val userPreferResp = mineService.queryUserPreferNumber(
                        UserPreferNumberRequest(queriedId.orEmpty())
                    ).await()
                    // Fields are filled only when the profile data is non-null, and then the
                    // merged object is saved as JSON, which feeds the offline path and isLoggedIn.
                    userInfoResp.getData()?.apply {
                        this.focusCount = userResp.getData()?.getFollowerNumber() ?: 0L
                        this.fansCount = userResp.getData()?.getFansNumber() ?: 0L
                        this.newFansCount = userResp.getData()?.getNewFansNumber() ?: 0L
                        this.likeCount = userPreferResp.getData()?.getPreferNumber() ?: 0L
                        this.userFeedCount =
                            userPreferResp.getData()?.getUserFeedCount() ?: 0L
                    }?.apply {
                        saveUserInfo(this)
                    }
                    userInfoResp
                } else {
                    // Sends both the queried id and the caller's own userId.
                    val userInfoResp = mineService.queryClientUserInfo(
                        ClientUserInfoRequest(
                            queriedId, userId
                        )
                    ).await()
                    val userResp = mineService.queryRelationshipStatistics(
                        UserRelationshipStatisticsRequest(
                            queriedId.orEmpty(),
                            2
                        )
                    ).await()
                    // On this path the token error is judged on the statistics response, while the
                    // failure task still reports the client-info response's data.
                    if (userResp.isSuccess().not() && userResp.isTokenError()) {
                        if (!TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken())) {
                            DBAccessor.getInstance().getUserAccessor().clearUser()
                            clearSession()
                        }
                        runOnUIThread(OtherUserTokenFailureTask(callback, Ref.ObjectRef<HiResponse<PetUserInfo>>().apply { element = userInfoResp }, this@PetUserRelativeDataService))
                        return@launch
                    }
                    val userPreferResp = mineService.queryUserPreferNumber(
                        UserPreferNumberRequest(queriedId.orEmpty())
                    ).await()
                    val userRelationStateResp = mineService.queryUserRelationStatus(
                        UserRelationshipStatusRequest(userId, queriedId.orEmpty())
                    ).await()
                    // Each field is replaced only when its own response has data, so any other
                    // field keeps the value from client info; newFansCount is never set here, and
                    // the result is not cached.
                    userInfoResp.getData()?.apply {
                        userResp.getData()?.also { userRelationship ->
                            this.focusCount = userRelationship.getFollowerNumber()
                            this.fansCount = userRelationship.getFansNumber()
                        }
                        userPreferResp.getData()?.let { preferNumber ->
                            this.likeCount = preferNumber.getPreferNumber()
                            this.userFeedCount = preferNumber.getUserFeedCount()
                        }
                        userRelationStateResp.getData()?.also { relation ->
                            this.relationStatus = relation.getCode()
                        }
                    }
                    userInfoResp
                }
                // The reported status follows only the primary profile response, so a profile that
                // succeeds with failed statistics still reports SUCCESS.
                runOnUIThread(UserInfoResultTask(Ref.ObjectRef<HiResponse<PetUserInfo>>().apply { element = rsp }, callback))
            }
        }
    }

    override fun getCurrentUserId(): String = userId

    /**
     * Read from the user database on every call, not from a copy kept in this class.
     */
    override fun getToken(): String? = DBAccessor.getInstance().getUserAccessor().getToken()

    // Not served by this service: no screen removes a fan, reports a user or reads the
    // combined follow/fans detail.
    override fun removeUser(userId: String) {
    }

    override fun reportUser(userId: String, callback: (PetServiceResult) -> Unit) {
    }

    override fun queryFollowFansDetail(userId: String, page: Int, pageSize: Int, callback: (PetServiceResult, UserFollowFansDetail?) -> Unit) {
    }

    /**
     * True only once saveUserInfo has cached a profile, which happens after a successful
     * own-profile fetch, and false again after clearSession; a fresh login with no fetch yet
     * reports false.
     */
    override fun isLoggedIn(): Boolean {
        val cacheContent = PetDataCache.INSTANCE.getString("pet_userinfo_cache_key", "")
        return cacheContent.isNotNullOrEmpty()
    }

    /**
     * Removes both cached JSON entries, so offline fallbacks return FAILED until the next
     * successful fetch; the fans prompt keys are left in place.
     */
    override fun clearSession() {
        userId = ""
        PetDataCache.INSTANCE.remove("pet_userinfo_cache_key")
        PetDataCache.INSTANCE.remove("pet_cathouse_info_key")
    }

    override fun unfollowUser(followeeUserId: String, callback: (PetServiceResult) -> Unit) {
        val userFollowRequest = UserFollowRequest().apply {
            setUserId(this@PetUserRelativeDataService.userId)
            setFolloweeUserId(followeeUserId.orEmpty())
            setType(2)
        }
        scope.launch {
            val resp = mineService.followUser(userFollowRequest).await()
            runOnUIThread {
                callback(
                    if (resp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED
                )
            }
        }
    }

    /**
     * Sends the queried id together with the caller's own userId, and reports on the main thread.
     */
    override fun queryFollowList(queriedId: String, currentPage: Int, pageSize: Int, callback: (PetServiceResult, UserFollowFansDetail?) -> Unit) {
        scope.launch {
            val followListResp = mineService.queryFollowList(
                UserFollowListRequest(
                    currentPage, pageSize, queriedId, userId
                )
            ).await()
            runOnUIThread {
                callback(
                    if (followListResp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED,
                    followListResp.getData()
                )
            }
        }
    }

    /**
     * Always asks for statistics type 1; the callback is called straight from the scope coroutine,
     * not through runOnUIThread.
     */
    override fun queryRelationStatistic(queriedId: String, callback: (PetServiceResult, RelationshipStatisticDetail?) -> Unit) {
        scope.launch {
            val statisticResp = mineService.queryRelationshipStatistics(
                UserRelationshipStatisticsRequest(
                    queriedId.orEmpty(), 1
                )
            ).await()
            callback(
                if (statisticResp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED,
                statisticResp.getData()
            )
        }
    }

    /**
     * Reports SUCCESS or FAILED with the list data, on the main thread.
     */
    override fun queryFans(queriedId: String, currentPage: Int, pageSize: Int, callback: (PetServiceResult, UserFollowFansDetail?) -> Unit) {
        scope.launch {
            val fansResp = mineService.queryFansList(
                UserFansListRequest(
                    currentPage, pageSize, queriedId.orEmpty(), userId
                )
            ).await()
            runOnUIThread {
                callback(if (fansResp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED, fansResp.getData())
            }
        }
    }

    /**
     * Type 1 blocks and type 2 (in unblockUser) unblocks through the same blockUser call.
     */
    override fun blockUser(shieldUserId: String, callback: (PetServiceResult) -> Unit) {
        val userBlockRequest = UserBlockRequest().apply {
            setUserId(this@PetUserRelativeDataService.userId)
            setShieldUserId(shieldUserId.orEmpty())
            setType(1)
        }
        scope.launch {
            val resp = mineService.blockUser(userBlockRequest).await()
            // Called from the scope coroutine without a switch to the main thread.
            callback(
                if (resp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED
            )
        }
    }

    /**
     * As in queryRelationStatistic, the callback runs in the scope coroutine, not on the main
     * thread.
     */
    override fun queryUserPrefer(queriedId: String, callback: (PetServiceResult, UserPreferDetail?) -> Unit) {
        scope.launch {
            val userPreferResp = mineService.queryUserPreferNumber(UserPreferNumberRequest(
                queriedId.orEmpty()
            )).await()
            callback(
                if (userPreferResp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED, userPreferResp.getData()
            )
        }
    }

    /**
     * Recommendations are served only for the current user; any other id gets FAILED with an empty
     * detail at once, on the caller's thread, with no request made.
     */
    override fun queryRecommendList(queriedId: String, currentPage: Int, pageSize: Int, callback: (PetServiceResult, UserFollowFansDetail?) -> Unit) {
        if (!isCurrentUser(queriedId)) {
            callback(PetServiceResult.FAILED, UserFollowFansDetail())
        } else {
            scope.launch {
                val recommendResp = mineService.queryRecommendList(
                    UserRecommendListRequest(
                        currentPage, pageSize, queriedId
                    )
                ).await()
                runOnUIThread {
                    callback(
                        if (recommendResp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED,
                        recommendResp.getData()
                    )
                }
            }
        }
    }

    override fun unblockUser(shieldUserId: String, callback: (PetServiceResult) -> Unit) {
        val userBlockRequest = UserBlockRequest().apply {
            setUserId(this@PetUserRelativeDataService.userId)
            setShieldUserId(shieldUserId.orEmpty())
            setType(2)
        }
        scope.launch {
            val resp = mineService.blockUser(userBlockRequest).await()
            callback(
                if (resp.isSuccess()) PetServiceResult.SUCCESS else PetServiceResult.FAILED
            )
        }
    }

    /**
     * houseId is compared with userId and sent as the request's userId, so it is a user id.
     * Offline and querying self, the cached cat house is returned with CACHE; otherwise the
     * network result is reported and, for the current user, cached on success.
     */
    override fun queryAdoptProgress( houseId: String, callback: (PetServiceResult, AdoptProgressResult?) -> Unit) {
        if (NetUtils.isNetworkAvailable(appContext).not() && isCurrentUser(houseId)) {
            scope.launch {
                val content = PetDataCache.INSTANCE.getString("pet_cathouse_info_key", "")
                val result = try {
                    if (content.isNotNullOrEmpty()) JSON.parseObject(content, AdoptProgressResult::class.java) else null
                } catch (e: Exception) {
                    null
                }
                runOnUIThread {
                    callback(if (result != null) PetServiceResult.CACHE else PetServiceResult.FAILED, result)
                }
            }
        } else {
            scope.launch {
            val request =
                AdoptProgressRequest()
            request.userId = houseId
            val res = mineService.fetchAdoptProgress(request).await()
            runOnUIThread {
                if (res.isSuccess) {
                    if (isCurrentUser(houseId)) {
                        // Caching happens on the main thread inside the posted task, so the cache
                        // is written before the callback sees the data.
                        saveCatHouseInfo(res.data)
                    }
                    callback?.invoke(PetServiceResult.SUCCESS, res.data)
                } else {
                    callback?.invoke(PetServiceResult.FAILED, res.data)
                }
            }
            // Runs in the scope coroutine right after the main-thread task is queued, so it may
            // log before the callback runs.
            Log.d("AdoptProgressResult", "res.toString = " + res.toString())
            }
        }
    }
    /**
     * Not an interface override, so it can only be reached through this class itself; it reports
     * the status on the main thread.
     */
    fun subscribeCatHouse(
        catHouseID: String,
        callback: (result: PetServiceResult) -> Unit
    ) {
        scope.launch {
        val request =
            CatHouseSubscribeRequest()
        request.setCathouseid(catHouseID)
        val res = mineService.subscribeCatHouse(request).await()
        runOnUIThread(subscribeCatHouseCallback(res, callback))
        }
    }

    override fun queryUnreadCount(queriedId: String, callback: (PetServiceResult, Int?) -> Unit) {

    }

    fun getServiceName(): String = "user-relative"

    /**
     * Launches a new coroutine on Main rather than running the task inline, so code after this
     * call in the calling coroutine runs first.
     */
    private fun runOnUIThread(task: () -> Unit) {
        scope.launch(Dispatchers.Main) {
            task()
        }
    }

    /**
     * Builds the closure that runOnUIThread runs, mapping the response flag to SUCCESS or FAILED.
     */
    private fun requestSubscribeRecordsCallback(
        res: HiResponse<UserSubscribesDetail>,
        callback: (PetServiceResult, UserSubscribesDetail?) -> Unit
    ): () -> Unit = {
        callback(if (res.isSuccess) PetServiceResult.SUCCESS else PetServiceResult.FAILED, res.data)
    }

    private fun subscribeCatHouseCallback(res: HiResponse<Any>, callback: (PetServiceResult) -> Unit): () -> Unit = {
        callback(if (res.isSuccess) PetServiceResult.SUCCESS else PetServiceResult.FAILED)
    }

    /**
     * Plain string equality against the field; a null queriedId never matches, since userId is
     * never null.
     */
    private fun isCurrentUser(queriedId: String?): Boolean {
        return userId == queriedId
    }

    /**
     * Does nothing while appContext is null and leaves the previous userId in place; a missing
     * preference key gives an empty id.
     */
    private fun loadUserId() {
        appContext?.let {
            userId = SPHandle.getInstance(it, "sp_miaowa_shareinfo")?.getString("key_miaowa_id").orEmpty()
        }
    }

    /**
     * Returns null when no bottom tab service is registered, and onNewFansNotify then counts that
     * as not being on "petMe".
     */
    private fun getCurrentTab(): String? {
        val bottomTabService = HelloRouter.getService(IBottomTabService::class.java)
        return bottomTabService?.getCurrentTab()
    }

    /**
     * A null result writes nothing, so the earlier cached cat house stays.
     */
    private fun saveCatHouseInfo(cathouseInfo: AdoptProgressResult?) {
        cathouseInfo?.run {
            val content = JSON.toJSONString(this)
            PetDataCache.INSTANCE.put("pet_cathouse_info_key", content)
        }
    }

    /**
     * A null profile writes nothing; otherwise the whole object is stored as fastjson text under
     * the key read by fetchUserInfo and isLoggedIn.
     */
    private fun saveUserInfo(userInfo: PetUserInfo?) {
        userInfo?.run {
            val content = JSON.toJSONString(this)
            PetDataCache.INSTANCE.put("pet_userinfo_cache_key", content)
        }
    }

}
