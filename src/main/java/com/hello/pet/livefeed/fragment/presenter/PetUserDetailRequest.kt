package com.hello.pet.livefeed.fragment.presenter

import com.cytavel.networking.http.core.await
import com.hello.pet.livefeed.feed.model.UserGlobalInfo
import com.hello.pet.livefeed.repo.PetLiveFeedNetClient
import com.hello.pet.livefeed.repo.request.UserGlobalDataRequest

/**
 * Fetches the signed-in user's global data through the live feed service.
 */
class PetUserDetailRequest {

    /** Runs the call and hands (code, msg, data) to the callback; data is null on failure. */
    suspend fun executeAwait(callback: (code: Int, msg: String?, data: UserGlobalInfo?) -> Unit) {
        val response = PetLiveFeedNetClient.instance.provideByRetrofit()
            .fetchUserGlobalData(UserGlobalDataRequest()).await()
        callback(response.code, response.msg, response.data)
    }
}
