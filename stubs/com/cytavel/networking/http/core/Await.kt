// Stand-in for the company networking library's coroutine bridge: a failed call answers a
// HiResponse with the network error code instead of throwing.
package com.cytavel.networking.http.core

import retrofit2.Call

@Suppress("UNCHECKED_CAST")
suspend fun <T> Call<T>.await(): T = try {
    execute().body() as T
} catch (e: Exception) {
    HiResponse<Any>().apply {
        code = HiResponse.CODE_NETWORK_ERROR
        msg = e.message
    } as T
}

/** The owner (a presenter or screen) only scopes the call in the real library. */
suspend fun <T> Call<T>.await(owner: Any?): T = await()
