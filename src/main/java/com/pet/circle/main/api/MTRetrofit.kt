package com.pet.circle.main.api

import com.cytavel.networking.http.core.NetClient

/**
 * The publishing client of the pet backend; PostCardService is built with
 * MTRetrofit.getInstance().create(PostCardService::class.java).
 */
object MTRetrofit : NetClient() {
    fun getInstance(): MTRetrofit = this
}
