/*
 * Declares the Retrofit endpoints used when publishing a post card: fetching OSS configuration and
 * an OSS signature, submitting the card, and querying cat house subscriptions. Each posts its
 * request as the body and returns a Call wrapped around HiResponse; unlike PetCircleApiService, no
 * accessor here creates an instance.
 */
package com.pet.circle.main.api

import com.cytavel.networking.http.core.HiResponse
import com.pet.circle.main.model.CatHouseSubscribesRequest
import com.pet.circle.main.model.CatHouseSubscribesResp
import com.pet.circle.main.model.OssConfigModel
import com.pet.circle.main.model.OssConfigRequest
import com.pet.circle.main.model.OssGetSignatureRequest
import com.pet.circle.main.model.OssGetSignatureResp
import com.pet.circle.main.model.PostCardPublishRequest
import com.pet.circle.main.model.PublishResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PostCardService {
    @POST
    fun getOssConfig(@Body request: OssConfigRequest): Call<HiResponse<OssConfigModel>>

    @POST
    fun getOssSignature(@Body request: OssGetSignatureRequest): Call<HiResponse<OssGetSignatureResp>>

    @POST
    fun publishPostCard(@Body request: PostCardPublishRequest): Call<HiResponse<PublishResponse>>

    @POST
    fun querySubscribes(@Body request: CatHouseSubscribesRequest): Call<HiResponse<CatHouseSubscribesResp>>
}
