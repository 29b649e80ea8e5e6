/*
 * Declares Retrofit POST calls for a feed: fetching the list, prefer and cancel-prefer, adding and
 * removing comments, paging comments and their replies, following, sharing, and three order and
 * payment steps. Each call sends its request object as the JSON body and wraps the reply in
 * HiResponse. getService builds one implementation through PetBlockDynamicNetClient on first use
 * and returns that same object afterwards.
 */
package com.hello.pet.livefeed.repo.service

import com.hello.pet.livefeed.repo.request.PetBlockFollowRequest
import com.hello.pet.livefeed.repo.response.PetBlockApplyPayRequest
import com.hello.pet.livefeed.repo.response.PetBlockApplyPayResp
import com.hello.pet.livefeed.repo.response.PetBlockCancelFeedCommentRequest
import com.hello.pet.livefeed.repo.response.PetBlockCancelFeedPreferRequest
import com.hello.pet.livefeed.repo.response.PetBlockCreateFeedCommentRequest
import com.hello.pet.livefeed.repo.response.PetBlockCreateOrderRequest
import com.hello.pet.livefeed.repo.response.PetBlockCreateOrderResp
import com.hello.pet.livefeed.repo.response.PetBlockFeedCommentEntity
import com.hello.pet.livefeed.repo.response.PetBlockFeedListRequest
import com.hello.pet.livefeed.repo.response.PetBlockFeedListResp
import com.hello.pet.livefeed.repo.response.PetBlockFeedPreferRequest
import com.hello.pet.livefeed.repo.response.PetBlockFeedStarEntity
import com.hello.pet.livefeed.repo.response.PetBlockQueryFeedCommentPageRequest
import com.hello.pet.livefeed.repo.response.PetBlockQueryFeedCommentPageResp
import com.hello.pet.livefeed.repo.response.PetBlockQueryFeedCommentReplyPageRequest
import com.hello.pet.livefeed.repo.response.PetBlockQueryFeedCommentReplyPageResp
import com.hello.pet.livefeed.repo.response.PetBlockShareRequest
import com.hello.pet.livefeed.repo.response.PetBlockToPayOrderRequest
import com.hello.pet.livefeed.repo.response.PetBlockToPayOrderResp
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PetBlockDynamicApiService {
    /**
     * Each method returns an unstarted Retrofit Call. Nothing is sent until the caller runs
     * execute or enqueue, and one Call can run only once, so a retry needs clone.
     */
    @POST
    fun fetchFeedList(@Body request: PetBlockFeedListRequest): Call<HiResponse<PetBlockFeedListResp>>

    /**
     * feedPrefer and cancelFeedPrefer both decode the same list of PetBlockFeedStarEntity, so
     * callers can handle either reply the same way.
     */
    @POST
    fun feedPrefer(@Body request: PetBlockFeedPreferRequest): Call<HiResponse<List<PetBlockFeedStarEntity>>>

    @POST
    fun cancelFeedPrefer(@Body request: PetBlockCancelFeedPreferRequest): Call<HiResponse<List<PetBlockFeedStarEntity>>>

    @POST
    fun createFeedComment(@Body request: PetBlockCreateFeedCommentRequest): Call<HiResponse<List<PetBlockFeedCommentEntity>>>

    /**
     * HiResponse<Any> leaves the payload untyped, here and in followUser and shareFeed. Callers
     * can only cast whatever the converter produced.
     */
    @POST
    fun cancelFeedComment(@Body request: PetBlockCancelFeedCommentRequest): Call<HiResponse<Any>>

    @POST
    fun queryFeedCommentPage(@Body request: PetBlockQueryFeedCommentPageRequest): Call<HiResponse<PetBlockQueryFeedCommentPageResp>>

    @POST
    fun queryFeedCommentReplyPage(@Body request: PetBlockQueryFeedCommentReplyPageRequest): Call<HiResponse<PetBlockQueryFeedCommentReplyPageResp>>

    @POST
    fun followUser(@Body request: PetBlockFollowRequest): Call<HiResponse<Any>>

    @POST
    fun shareFeed(@Body request: PetBlockShareRequest): Call<HiResponse<Any>>

    @POST
    fun toPayOrder(@Body request: PetBlockToPayOrderRequest): Call<HiResponse<PetBlockToPayOrderResp>>

    @POST
    fun createOrder(@Body request: PetBlockCreateOrderRequest): Call<HiResponse<PetBlockCreateOrderResp>>

    @POST
    fun applyPay(@Body request: PetBlockApplyPayRequest): Call<HiResponse<PetBlockApplyPayResp>>


    companion object {
        // Cached implementation. It is null until the first getService call.
        private var instance: PetBlockDynamicApiService? = null

        // Reads the cache into a local and calls createService only when it is empty. The local
        // lets the method return a non-null value without reading the mutable field a second time.
        fun getService(): PetBlockDynamicApiService {
            var service = instance
            if (service == null) {
                service = PetBlockDynamicNetClient.createService(PetBlockDynamicApiService::class.java)
                instance = service
            }
            return service
        }
    }
}
