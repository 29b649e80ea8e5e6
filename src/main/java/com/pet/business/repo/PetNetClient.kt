/*
 * Exposes one Retrofit service for the pet backend. NetClient's create builds it on the first
 * getService call, and every later call reuses that same instance.
 */
package com.pet.business.repo

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.NetClient
import com.pet.business.repo.request.UpdateProfileRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The pet module's own client of the pet backend (profile editing).
 */
object PetNetClient : NetClient() {

    interface PetService {
        @POST
        fun updateProfile(@Body request: UpdateProfileRequest): Call<HiResponse<Any>>
    }

    private val petService by lazy { create(PetService::class.java) }

    fun getService(): PetService = petService
}
