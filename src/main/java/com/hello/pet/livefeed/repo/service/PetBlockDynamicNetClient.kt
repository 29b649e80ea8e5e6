package com.hello.pet.livefeed.repo.service

import com.cytavel.networking.http.core.NetClient

/**
 * The post blocks' client of the pet backend. It lives in the service's package because
 * PetBlockDynamicApiService names it without an import.
 */
object PetBlockDynamicNetClient : NetClient() {

    fun <T> createService(type: Class<T>): T = create(type)
}
