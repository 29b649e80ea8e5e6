/*
 * Declares the Retrofit endpoints for the pet circle feed: creating and cancelling comments,
 * liking and unliking, deleting feeds, paging feeds, comments, replies and recommendations,
 * reading unread counts, following users and querying relation info. Every method posts its
 * request object as the body and returns a Call that does nothing until it is executed or
 * enqueued, with the typed result wrapped in HiResponse. getService builds one implementation
 * through PetCircleNetClient and hands that same instance to every caller.
 */
package com.pet.circle.main.api

import com.cytavel.networking.http.core.HiResponse
import com.pet.circle.main.entity.PetCircleCancelFeedCommentRequest
import com.pet.circle.main.entity.PetCircleCancelFeedPreferRequest
import com.pet.circle.main.entity.PetCircleCreateFeedCommentRequest
import com.pet.circle.main.entity.PetCircleDeleteFeedRequest
import com.pet.circle.main.entity.PetCircleFeedCommentEntity
import com.pet.circle.main.entity.PetCircleFeedListRequest
import com.pet.circle.main.entity.PetCircleFeedListResp
import com.pet.circle.main.entity.PetCircleFeedPreferRequest
import com.pet.circle.main.entity.PetCircleFeedStarEntity
import com.pet.circle.main.entity.PetCircleFollowFeedListRequest
import com.pet.circle.main.entity.PetCircleFollowRequest
import com.pet.circle.main.entity.PetCircleQueryFeedCommentPageRequest
import com.pet.circle.main.entity.PetCircleQueryFeedCommentPageResp
import com.pet.circle.main.entity.PetCircleQueryFeedCommentReplyPageRequest
import com.pet.circle.main.entity.PetCircleQueryFeedCommentReplyPageResp
import com.pet.circle.main.entity.PetCircleRecommendListRequest
import com.pet.circle.main.entity.PetCircleRecommendListResp
import com.pet.circle.main.entity.PetCircleUnReadNumRequest
import com.pet.circle.main.entity.PetCircleUnReadNumResp
import com.pet.circle.main.entity.QueryRelationInfoRequest
import com.pet.circle.main.entity.QueryRelationInfoResp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PetCircleApiService {

    /**
     * Answers with a list of comment entities rather than a single created comment.
     */
    @POST
    fun createFeedComment(@Body request: PetCircleCreateFeedCommentRequest): Call<HiResponse<List<PetCircleFeedCommentEntity>>>

    @POST
    fun deleteFeed(@Body request: PetCircleDeleteFeedRequest): Call<HiResponse<Any>>

    /**
     * Liking and cancelling a like share the reply type List<PetCircleFeedStarEntity>, so either
     * answer can be handled by the same code.
     */
    @POST
    fun feedPrefer(@Body request: PetCircleFeedPreferRequest): Call<HiResponse<List<PetCircleFeedStarEntity>>>

    @POST
    fun queryFeedList(@Body request: PetCircleFeedListRequest): Call<HiResponse<PetCircleFeedListResp>>

    @POST
    fun cancelFeedPrefer(@Body request: PetCircleCancelFeedPreferRequest): Call<HiResponse<List<PetCircleFeedStarEntity>>>

    @POST
    fun cancelFeedComment(@Body request: PetCircleCancelFeedCommentRequest): Call<HiResponse<Any>>

    @POST
    fun queryFeedCommentPage(@Body request: PetCircleQueryFeedCommentPageRequest): Call<HiResponse<PetCircleQueryFeedCommentPageResp>>

    @POST
    fun queryFeedCommentReplyPage(@Body request: PetCircleQueryFeedCommentReplyPageRequest): Call<HiResponse<PetCircleQueryFeedCommentReplyPageResp>>

    @POST
    fun queryRecommendList(@Body request: PetCircleRecommendListRequest): Call<HiResponse<PetCircleRecommendListResp>>

    @POST
    fun getUnReadNum(@Body request: PetCircleUnReadNumRequest): Call<HiResponse<PetCircleUnReadNumResp>>

    /**
     * Kotlin callers may omit the argument; a new PetCircleUnReadNumRequest is then built for that
     * call and sent as the body.
     */
    @POST
    fun getUnReadNumV2(@Body request: PetCircleUnReadNumRequest = PetCircleUnReadNumRequest()): Call<HiResponse<PetCircleUnReadNumResp>>

    /**
     * Shares PetCircleFeedListResp with queryFeedList, so the followed feed and the general feed
     * parse into one model.
     */
    @POST
    fun queryFollowFeedList(@Body request: PetCircleFollowFeedListRequest): Call<HiResponse<PetCircleFeedListResp>>

    @POST
    fun follow(@Body request: PetCircleFollowRequest): Call<HiResponse<Any>>

    @POST
    fun queryRelationInfo(@Body request: QueryRelationInfoRequest):Call<HiResponse<QueryRelationInfoResp>>

    companion object {

        // Null until the first getService call, then holds the shared implementation.
        private var service: PetCircleApiService? = null

        fun getService(): PetCircleApiService {
            // Creates the implementation only on the first call; later calls skip this and return
            // the cached one.
            if (service == null) {
                service = PetCircleNetClient.create(PetCircleApiService::class.java)
            }
            return service!!
        }
    }
}
