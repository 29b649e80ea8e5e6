package com.pet.virtual.main.service

import com.hello.pet.support.servicemanager.PetServiceResult
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.virtual.main.model.api.CareRecordsRequest
import com.pet.virtual.main.model.api.NoticeConfigRequest
import com.pet.virtual.main.model.api.RemindAdoptRequest
import com.pet.virtual.main.model.entity.AdoptProgressResult
import com.pet.virtual.main.model.entity.CareRecordsResp
import com.pet.virtual.main.model.entity.RelationshipStatisticDetail
import com.pet.virtual.main.model.entity.UserFollowFansDetail
import com.pet.virtual.main.model.entity.UserPreferDetail
import com.pet.virtual.main.model.entity.UserSubscribesDetail
import com.pet.virtual.main.service.model.PetUserInfo

/**
 * Results arrive through callbacks. Each carries a PetServiceResult and, for queries, a nullable
 * payload that callers must handle. removeUser and onNewFansNotify take no callback, so callers
 * never learn their outcome.
 */
interface IPetUserRelativeDataService {

    fun isLoggedIn(): Boolean

    /**
     * The signed-in user's id, "" when nobody is signed in.
     */
    fun getCurrentUserId(): String

    fun clearSession()

    // 获取用户信息
    fun fetchUserInfo(userId: String, callback: (PetServiceResult, PetUserInfo?) -> Unit)

    // 获取首选项
    fun queryUserPrefer(userId: String, callback: (PetServiceResult, UserPreferDetail?) -> Unit)

    // 获取推荐关注列表
    fun queryRecommendList(userId: String, page: Int, pageSize: Int,callback: (PetServiceResult, UserFollowFansDetail?) -> Unit)

    // 获取关注列表
    fun queryFollowList(userId: String, page: Int, pageSize: Int, callback: (PetServiceResult, UserFollowFansDetail?) -> Unit)

    fun queryFans(userId: String, page: Int, pageSize: Int, callback: (PetServiceResult, UserFollowFansDetail?) -> Unit)

    /**
     * Takes the same paging arguments and returns the same payload type as queryRecommendList and
     * queryFollowList.
     */
    fun queryFollowFansDetail(userId: String, page: Int, pageSize: Int, callback: (PetServiceResult, UserFollowFansDetail?) -> Unit)

    // [关注|取关]用户
    fun unfollowUser(userId: String, callback: (PetServiceResult) -> Unit)
    /**
     * Like unfollowUser, this reports only a status and no payload.
     */
    fun blockUser(userId: String, callback: (PetServiceResult) -> Unit)

    // Block|Report用户
    fun unblockUser(userId: String, callback: (PetServiceResult) -> Unit)
    /**
     * Like unblockUser, this reports only a status and no payload.
     */
    fun reportUser(userId: String, callback: (PetServiceResult) -> Unit)

    /**
     * 订阅列表
     */
    fun querySubscribes(userId: String, page: Int, pageSize: Int, callback: (PetServiceResult, UserSubscribesDetail?) -> Unit)

    /**
     * 关注用户
     */
    fun followUser(userId: String, callback: (PetServiceResult) -> Unit)

    /**
     * 关系统计信息
     */
    fun queryRelationStatistic(userId: String, callback: (PetServiceResult, RelationshipStatisticDetail?) -> Unit)

    // 移除粉丝
    fun removeUser(userId: String)

    // 取养接口
    fun queryAdoptProgress(userId: String, callback: (PetServiceResult, AdoptProgressResult?) -> Unit)

    // 提醒认养接口
    fun remindAdopt(param: RemindAdoptRequest, callback: (PetServiceResult) -> Unit)

    // 配置通知接口
    fun updateNoticeConfig(param: NoticeConfigRequest, callback: (PetServiceResult) -> Unit)

    // 养护记录
    fun queryCareRecords(param: CareRecordsRequest, callback: (PetServiceResult, CareRecordsResp?) -> Unit)

    // 新增粉丝数
    fun onNewFansNotify(newFans: Long)

    // 上报已看过的粉丝（新增粉丝数从此刻起算）
    fun reportClearFansCount(userID: String?)

    // 社区列表
    fun queryCircleFeeds(feedType: Int, callback: (PetServiceResult, List<PetCircleFeedListRecord>?) -> Unit)

    // 未读通知数量
    fun queryUnreadCount(userId: String, callback: (PetServiceResult, Int?) -> Unit)
}
