/*
 * Declares Retrofit calls for user info and registration, subscriptions, follow, fan and recommend
 * lists, blocking, reporting, notice settings, adoption progress and care records. Each method
 * posts one request object as the body. It returns an unexecuted Call wrapping HiResponse with the
 * typed payload, and calls with no payload to read use Any. @POST carries no path, and request
 * classes name their action with @ActionValue, as CareRecordsRequest shows. Every method except
 * queryClientUserInfo and subscribeCatHouse is marked @MustLogin.
 */
package com.pet.virtual.main.model

import com.cytavel.networking.http.core.HiResponse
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
import com.pet.virtual.main.model.api.UserRegisterRequest
import com.pet.virtual.main.model.api.UserRelationshipStatisticsRequest
import com.pet.virtual.main.model.api.UserRelationshipStatusRequest
import com.pet.virtual.main.model.entity.AdoptProgressResult
import com.pet.virtual.main.model.entity.CareRecordsResp
import com.pet.virtual.main.model.entity.RelationshipStatisticDetail
import com.pet.virtual.main.model.entity.UserFollowFansDetail
import com.pet.virtual.main.model.entity.UserPreferDetail
import com.pet.virtual.main.model.entity.UserRegisterResult
import com.pet.virtual.main.model.entity.UserRelationStatusDetail
import com.pet.virtual.main.model.entity.UserSubscribesDetail
import com.pet.virtual.main.service.model.PetUserInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface MineService {

    @MustLogin
    @POST
    fun userInfo(@Body request: UserInfoRequest): Call<HiResponse<PetUserInfo>>

    @MustLogin
    @POST
    fun userRegister(@Body request: UserRegisterRequest): Call<HiResponse<UserRegisterResult>>

    @MustLogin
    @POST
    fun getSubscribeList(@Body request: UserCatSubscribeListRequest): Call<HiResponse<UserSubscribesDetail>>

    @POST
    fun queryClientUserInfo(@Body request: ClientUserInfoRequest): Call<HiResponse<PetUserInfo>>

    /**
     * This call and the next two return HiResponse<Any>, so callers get no typed result beyond the
     * response wrapper.
     */
    @MustLogin
    @POST
    fun followUser(@Body request: UserFollowRequest): Call<HiResponse<Any>>

    @MustLogin
    @POST
    fun blockUser(@Body request: UserBlockRequest): Call<HiResponse<Any>>

    @MustLogin
    @POST
    fun generalReport(@Body request: UserGeneralReport): Call<HiResponse<Any>>

    /**
     * The recommend, fans and follow list calls all share the result type UserFollowFansDetail.
     */
    @MustLogin
    @POST
    fun queryRecommendList(@Body request: UserRecommendListRequest): Call<HiResponse<UserFollowFansDetail>>

    @MustLogin
    @POST
    fun queryFansList(@Body request: UserFansListRequest): Call<HiResponse<UserFollowFansDetail>>

    @MustLogin
    @POST
    fun queryFollowList(@Body request: UserFollowListRequest): Call<HiResponse<UserFollowFansDetail>>

    @MustLogin
    @POST
    fun queryUserRelationStatus(@Body request: UserRelationshipStatusRequest): Call<HiResponse<UserRelationStatusDetail>>

    @MustLogin
    @POST
    fun setNoticeConfig(@Body request: NoticeConfigRequest): Call<HiResponse<Any>>

    @MustLogin
    @POST
    fun queryUserPreferNumber(@Body request: UserPreferNumberRequest): Call<HiResponse<UserPreferDetail>>

    @MustLogin
    @POST
    fun queryRelationshipStatistics(@Body request: UserRelationshipStatisticsRequest): Call<HiResponse<RelationshipStatisticDetail>>

    @MustLogin
    @POST
    fun fetchAdoptProgress(@Body request: AdoptProgressRequest): Call<HiResponse<AdoptProgressResult>>

    @MustLogin
    @POST
    fun remindAdoptPet(@Body request: RemindAdoptRequest): Call<HiResponse<Any>>

    @POST
    fun subscribeCatHouse(@Body request: CatHouseSubscribeRequest): Call<HiResponse<Any>>

    /**
     * Takes a CareRecordsRequest with userId and the paging fields curPage and pageSize, and the
     * reply type is CareRecordsResp.
     */
    @MustLogin
    @POST
    fun getCareRecords(@Body request: CareRecordsRequest): Call<HiResponse<CareRecordsResp>>

}
