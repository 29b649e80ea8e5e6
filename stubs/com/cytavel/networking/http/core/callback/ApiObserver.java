// Stand-in for the company networking library's Rx observer: unwraps the HiResponse reply into
// success (code 0) or failure (the reply's code, or the network error code when the call failed).
package com.cytavel.networking.http.core.callback;

import com.cytavel.networking.http.core.HiResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ApiObserver<T> implements Observer<HiResponse<T>> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HiResponse<T> response) {
        if (response.isSuccess()) {
            onApiSuccess(response.getData());
        } else {
            onApiFailed(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onApiFailed(HiResponse.CODE_NETWORK_ERROR, e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    public void onApiSuccess(T data) {
    }

    public void onApiFailed(int code, String msg) {
    }
}
