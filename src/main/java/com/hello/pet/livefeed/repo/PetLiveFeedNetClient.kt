/*
 * Holds one shared client whose PetLiveFeedService is created on first use and then returned by
 * every provideByRetrofit call.
 */
package com.hello.pet.livefeed.repo

import com.cytavel.networking.http.core.NetClient
import com.hello.pet.livefeed.repo.service.PetLiveFeedService

/**
 * The live feed's client of the pet backend.
 */
class PetLiveFeedNetClient private constructor() : NetClient() {
    private val service by lazy { create(PetLiveFeedService::class.java) }

    fun provideByRetrofit(): PetLiveFeedService = service

    companion object {
        val instance = PetLiveFeedNetClient()
    }
}
