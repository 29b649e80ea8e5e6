package com.pet.virtual.main.net

import com.cytavel.networking.http.core.NetClient
import com.pet.virtual.main.model.MineService

/**
 * The user center's client of the pet backend.
 */
object MineNetClient : NetClient() {
    private val mineService by lazy { create(MineService::class.java) }

    fun getService(): MineService = mineService
}
