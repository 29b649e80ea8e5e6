/*
 * Declares the Retrofit POST calls for the live-feed screens: room preload lists, feed content and
 * detail, funding orders, room messages, coin, global and sign data, feeding, watch reports, cat
 * house controls and messages, subscriptions, unread counts, and backend configuration. Every
 * method takes one request object as its JSON body and returns an unstarted Call whose reply is
 * wrapped in HiResponse. Five calls also carry @MustLogin. The interface has no factory of its
 * own, so an implementation has to come from a Retrofit instance the caller creates.
 */
package com.hello.pet.livefeed.repo.service

import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.dataservice.model.BlockRoomDataTest
import com.hello.pet.livefeed.dataservice.model.PetUserFeedDetail
import com.hello.pet.livefeed.dataservice.model.PetUserFundingDetail
import com.hello.pet.livefeed.feed.model.FeedResult
import com.hello.pet.livefeed.feed.model.UserCoinInfo
import com.hello.pet.livefeed.feed.model.UserFeedContent
import com.hello.pet.livefeed.feed.model.UserGlobalInfo
import com.hello.pet.livefeed.repo.model.FeedResultResponse
import com.hello.pet.livefeed.repo.request.BlockConfigDataRequest
import com.hello.pet.livefeed.repo.request.BlockFeedContentRequest
import com.hello.pet.livefeed.repo.request.BlockPreloadListRequest
import com.hello.pet.livefeed.repo.request.BlockRoomMessageListRequest
import com.hello.pet.livefeed.repo.request.CatHouseAudioMuteRequest
import com.hello.pet.livefeed.repo.request.CatHouseDetailRequest
import com.hello.pet.livefeed.repo.request.CatHouseLiteInfoRequest
import com.hello.pet.livefeed.repo.request.CatHouseSendMessageRequest
import com.hello.pet.livefeed.repo.request.CatHouseStreamLinkRequest
import com.hello.pet.livefeed.repo.request.CatHouseSubscribeRequest
import com.hello.pet.livefeed.repo.request.CloseUnExposureCatHouseRequest
import com.hello.pet.livefeed.repo.request.FeedResultRequest
import com.hello.pet.livefeed.repo.request.GlobalUserDetailRequest
import com.hello.pet.livefeed.repo.request.NewBackendConfigRequest
import com.hello.pet.livefeed.repo.request.PetCloseStockFoodRequest
import com.hello.pet.livefeed.repo.request.PetLiveUnReadMsgNumberRequest
import com.hello.pet.livefeed.repo.request.PetUserSignDataResponse
import com.hello.pet.livefeed.repo.request.ReportWatchedRequest
import com.hello.pet.livefeed.repo.request.SubscribePreloadListRequest
import com.hello.pet.livefeed.repo.request.UserCoinInfoRequest
import com.hello.pet.livefeed.repo.request.UserFeedCatFoodRequest
import com.hello.pet.livefeed.repo.request.UserFeedDataRequest
import com.hello.pet.livefeed.repo.request.UserFeedDetailRequest
import com.hello.pet.livefeed.repo.request.UserFundingOrderDetailRequest
import com.hello.pet.livefeed.repo.request.UserGlobalDataRequest
import com.hello.pet.livefeed.repo.request.UserSignDataRequest
import com.hello.pet.livefeed.repo.request.WaitSupportCatHouseRequest
import com.hello.pet.livefeed.repo.response.BlockRoomMessageListResponse
import com.hello.pet.livefeed.repo.response.NewConfigResponse
import com.hello.pet.livefeed.repo.response.PetLiveUnReadMsgNumberResponse
import com.hello.pet.livefeed.repo.response.WaitSupportCatHouseResponse
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface PetLiveFeedService {
    /**
     * Rooms arrive as a plain list in the data field, with the same element type that
     * fetchSubscribePreloadList uses.
     */
    @POST
    fun fetchBlockPreloadList(@Body request: BlockPreloadListRequest): Call<HiResponse<List<BlockRoomData>>>

    @POST
    @MustLogin
    fun fetchBlockFeedContent(@Body request: BlockFeedContentRequest): Call<HiResponse<UserFeedContent>>

    @POST
    fun fetchUserFeedDetail(@Body request: UserFeedDetailRequest): Call<HiResponse<PetUserFeedDetail>>

    @POST
    fun fetchUserFundingOrderDetail(@Body request: UserFundingOrderDetailRequest): Call<HiResponse<PetUserFundingDetail>>

    @POST
    fun fetchBlockRoomMessageList(@Body request: BlockRoomMessageListRequest): Call<HiResponse<BlockRoomMessageListResponse>>


    @POST
    fun fetchUserCoinInfo(@Body request: UserCoinInfoRequest): Call<HiResponse<UserCoinInfo>>

    @POST
    @MustLogin
    fun fetchUserGlobalData(@Body request: UserGlobalDataRequest): Call<HiResponse<UserGlobalInfo>>

    @POST
    @MustLogin
    fun fetchUserSignData(@Body request: UserSignDataRequest): Call<HiResponse<PetUserSignDataResponse>>

    /**
     * This is the only feeding call with a typed FeedResult reply. feedUserData gets an untyped
     * payload back.
     */
    @POST
    fun feedUserCatFood(@Body request: UserFeedCatFoodRequest): Call<HiResponse<FeedResult>>

    @POST
    fun feedUserData(@Body request: UserFeedDataRequest): Call<HiResponse<Any>>

    @POST
    fun reportWatched(@Body request: ReportWatchedRequest): Call<HiResponse<Any>>

    @POST
    fun muteCatHouseAudio(@Body request: CatHouseAudioMuteRequest): Call<HiResponse<Any>>

    /**
     * The detail and lite-info replies are typed Any, so the payload shape depends on the
     * converter and on the caller's casts.
     */
    @POST
    fun fetchCatHouseDetail(@Body request: CatHouseDetailRequest): Call<HiResponse<Any>>

    @POST
    fun fetchCatHouseLiteInfo(@Body request: CatHouseLiteInfoRequest): Call<HiResponse<Any>>

    /**
     * The link arrives as a bare String in the data field. closeStockFood's reply is a String in
     * the same way.
     */
    @POST
    fun fetchCatHouseStreamLink(@Body request: CatHouseStreamLinkRequest): Call<HiResponse<String>>

    @POST
    fun closeUnExposureCatHouse(@Body request: CloseUnExposureCatHouseRequest): Call<HiResponse<Any>>

    @POST
    fun subscribeCatHouse(@Body request: CatHouseSubscribeRequest): Call<HiResponse<Any>>

    @POST
    fun sendCatHouseMessage(@Body request: CatHouseSendMessageRequest): Call<HiResponse<Any>>

    @POST
    fun fetchSubscribePreloadList(@Body request: SubscribePreloadListRequest): Call<HiResponse<List<BlockRoomData>>>

    /**
     * Takes the same request as fetchSubscribePreloadList but decodes each element as
     * BlockRoomDataTest instead of BlockRoomData.
     */
    @POST
    fun fetchSubscribePreloadListTest(@Body request: SubscribePreloadListRequest): Call<HiResponse<List<BlockRoomDataTest>>>

    @POST
    fun fetchWaitSupportCatHouse(@Body request: WaitSupportCatHouseRequest): Call<HiResponse<WaitSupportCatHouseResponse>>

    @POST
    @MustLogin
    fun fetchLiveUnReadMsgNumber(@Body request: PetLiveUnReadMsgNumberRequest): Call<HiResponse<PetLiveUnReadMsgNumberResponse>>

    @POST
    fun closeStockFood(@Body request: PetCloseStockFoodRequest): Call<HiResponse<String>>

    @POST
    @MustLogin
    fun fetchGlobalUserDetail(@Body request: GlobalUserDetailRequest): Call<HiResponse<Any>>

    /**
     * Values are typed Any, so nested JSON comes back in whatever form the converter chooses. Read
     * them with type checks and casts.
     */
    @POST
    fun fetchBlockConfigData(@Body request: BlockConfigDataRequest): Call<HiResponse<HashMap<String, Any>>>

    /**
     * Each key maps to its own list of NewConfigResponse, so one reply can hold several lists.
     */
    @POST
    fun fetchNewBackendConfig(@Body request: NewBackendConfigRequest): Call<HiResponse<HashMap<String, List<NewConfigResponse>>>>

    @POST
    fun fetchFeedResult(@Body request: FeedResultRequest): Call<HiResponse<FeedResultResponse>>


}
