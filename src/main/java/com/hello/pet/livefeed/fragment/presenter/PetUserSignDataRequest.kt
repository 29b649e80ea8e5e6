package com.hello.pet.livefeed.fragment.presenter

import com.cytavel.networking.http.core.await
import com.hello.pet.livefeed.repo.PetLiveFeedNetClient
import com.hello.pet.livefeed.repo.request.PetUserSignDataResponse
import com.hello.pet.livefeed.repo.request.UserSignDataRequest

/**
 * Fetches the signed-in user's sign-in data through the live feed service.
 */
class PetUserSignDataRequest {

    /** Runs the call and hands (code, msg, data) to the callback; data is null on failure. */
    suspend fun executeAwait(callback: (code: Int, msg: String?, data: PetUserSignDataResponse?) -> Unit) {
        val response = PetLiveFeedNetClient.instance.provideByRetrofit()
            .fetchUserSignData(UserSignDataRequest()).await()
        callback(response.code, response.msg, response.data)
    }
}
