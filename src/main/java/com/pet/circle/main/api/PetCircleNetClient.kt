package com.pet.circle.main.api

import com.cytavel.networking.http.core.NetClient

/**
 * The pet circle's client of the pet backend; PetCircleApiService.getService() builds its service
 * with create(PetCircleApiService::class.java).
 */
object PetCircleNetClient : NetClient()
