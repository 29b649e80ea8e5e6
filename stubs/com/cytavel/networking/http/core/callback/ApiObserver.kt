// Stand-in for the company networking library's Rx observer: splits a HiResponse reply into
// success (code 0), a sign-in error (code 103) and a failure (any other code or a network error).
package com.cytavel.networking.http.core.callback

import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ApiObserver<T> : Observer<HiResponse<T>> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: HiResponse<T>) {
        when {
            response.isSuccess -> onApiSuccess(response.data)
            response.isTokenError -> notLoginOrTokenInvalid()
            else -> onApiFailed(response.code, response.msg)
        }
    }

    override fun onError(e: Throwable) {
        onApiFailed(HiResponse.CODE_NETWORK_ERROR, e.message)
    }

    override fun onComplete() {}

    open fun onApiSuccess(data: T) {}

    open fun notLoginOrTokenInvalid() {}

    open fun onApiFailed(errorCode: Int, errorMessage: String?) {}
}
