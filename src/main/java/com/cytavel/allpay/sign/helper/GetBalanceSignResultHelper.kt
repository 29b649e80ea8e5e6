/*
 * Polls the balance-sign result endpoint until the server reports "Y", the retry budget runs out,
 * or login is reported invalid, then calls at most one of the two callbacks. startPolling
 * schedules a single query on a main-looper Handler. queryBalanceSignResult sends that query off
 * the main thread, handles the reply on the main thread, and calls startPolling again to retry.
 * queryCount and startTime are shared by both methods and feed reportInquireResult. Polling stops
 * silently, with no callback, once the activity is collected, destroyed or finishing.
 */
package com.cytavel.allpay.sign.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.net.PayComponetService
import com.cytavel.allpay.paycomponent.model.entity.BalanceSignResultData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.paycomponent.ubt.StandardCashierTrack
import com.cytavel.allpay.sign.model.BalanceSignError
import com.cytavel.allpay.sign.model.api.GetBalanceSignResultRequest
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Only a weak reference to the Activity is kept, and every step checks it through isActivityGone
 * before doing work. retryCount is the number of queries after the first, so retryCount 3 allows
 * up to 4 requests.
 */
class GetBalanceSignResultHelper(var activityReference: WeakReference<Activity>, retryCount: Int) {

    /**
     * Counts the retries already made; 0 means the next post is the first query. It is reset to 0
     * after each terminal outcome, once that outcome has been reported.
     */
    private var queryCount = 0
    var maxRetryCount = 0
    private var handler: Handler? = null
    /**
     * Set on the first startPolling call while it is still 0, and used for the elapsed time in the
     * report.
     */
    private var startTime = 0L

    init {
        this.maxRetryCount = retryCount
    }

    /**
     * Schedules one query; every retry comes back through here with queryCount already increased.
     */
    fun startPolling(onSuccess: () -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        if (isActivityGone(activityReference)) {
            return
        }
        // 第一次延迟立刻执行，之后每隔3s执行一次任务
        val period = if (queryCount == 0) 0L else RETRY_INTERVAL_MILLIS
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        // Example: with maxRetryCount 3, queries go out at about 0 s, 3 s, 6 s and 9 s, each delay
        // counted from the previous reply, before the timeout error is reported.
        handler?.postDelayed({
            this.queryBalanceSignResult(onSuccess, onFailed)
        }, period)
    }

    private fun queryBalanceSignResult(onSuccess: () -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        HelloAllPayNetClient.service(PayComponetService::class.java)
            .getBalanceSignResult(GetBalanceSignResultRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<BalanceSignResultData>() {
                override fun onApiSuccess(data: BalanceSignResultData) {
                    super.onApiSuccess(data)
                    if (isActivityGone(activityReference)) {
                        return
                    }
                    // Any other value, including null, counts as not finished yet and falls
                    // through to the retry logic.
                    if ("Y" == data.signResult) {
                        reportInquireResult(true)
                        onSuccess.invoke()
                        // The reset comes after reportInquireResult so that the report carries the
                        // number of retries used.
                        queryCount = 0
                        return
                    }
                    // Same retry rule as onApiFailed: a pending result and a request error each
                    // use up one retry.
                    if (queryCount < maxRetryCount) {
                        queryCount++
                        startPolling(onSuccess, onFailed)
                    } else {
                        reportInquireResult(false)
                        queryCount = 0
                        onFailed.invoke(BalanceSignError.TIMEOUT_ERROR.errorCode, BalanceSignError.TIMEOUT_ERROR.errorMsg)
                    }
                }

                // A login failure ends polling at once, without spending the remaining retries.
                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    if (isActivityGone(activityReference)) {
                        return
                    }
                    reportInquireResult(false)
                    queryCount = 0
                    onFailed.invoke(BalanceSignError.NOT_LOGIN.errorCode, BalanceSignError.NOT_LOGIN.errorMsg)
                }

                override fun onApiFailed(errorCode: Int, errorMessage: String?) {
                    super.onApiFailed(errorCode, errorMessage)
                    if (isActivityGone(activityReference)) {
                        return
                    }
                    if (queryCount < maxRetryCount) {
                        queryCount++
                        startPolling(onSuccess, onFailed)
                    } else {
                        reportInquireResult(false)
                        queryCount = 0
                        onFailed.invoke(BalanceSignError.TIMEOUT_ERROR.errorCode, BalanceSignError.TIMEOUT_ERROR.errorMsg)
                    }
                }
            })
    }

    /**
     * Reports the query id, the balance pay channel code, the retries used, the outcome as
     * "True"/"False" text and the milliseconds since startTime.
     */
    private fun reportInquireResult(success: Boolean) {
        StandardCashierTrack.trackResultInquireTime(
            "com.alphapay.authSignQuery",
            PayTypeEnum.ALL_BALANCE_PAY.channelCode,
            queryCount,
            if (success) "True" else "False",
            (System.currentTimeMillis() - startTime).toString()
        )
    }

    /**
     * A collected reference counts as gone, and so does an activity that is destroyed or
     * finishing.
     */
    private fun isActivityGone(activityReference: WeakReference<Activity>): Boolean {
        val activity = activityReference.get() ?: return true
        return activity.isDestroyed || activity.isFinishing
    }

    companion object {
        private const val RETRY_INTERVAL_MILLIS = 3000L
    }

}
