package com.hello.pet.support.servicemanager

import android.os.Handler
import android.os.Looper
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter

/** Whether the backend answered code 0. */
fun HiResponse<*>.isSuccess(): Boolean = getCode() == 0

/**
 * Like isSuccess, and a token error (the session is gone) signs the user out through the host's
 * account service, on the main thread, so the screens fall back to their logged-out state.
 */
fun HiResponse<*>.isSuccessWithLoginCheck(): Boolean {
    if (isTokenError()) {
        Handler(Looper.getMainLooper()).post {
            HelloRouter.getService(IAccountService::class.java)?.notifyLogout()
        }
    }
    return getCode() == 0
}
