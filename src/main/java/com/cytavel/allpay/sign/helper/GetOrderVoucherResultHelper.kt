/*
 * Polls the order voucher status for one voucher number until it reaches SUCCESS, FAIL or CLOSE,
 * the retry budget runs out, or login is reported invalid. startPolling waits firstQueryDelay
 * before the first query and intervalMillis before each retry, posting onto a main-looper Handler.
 * queryOrderVoucher sends the request off the main thread and handles the reply on the main
 * thread. Terminal outcomes go through notifySuccess or notifyFailed, which report timing, reset
 * queryCount and call the callbacks stored by the latest startPolling call. Each failure is turned
 * into an error code chosen by signType, and nothing is called once the activity is collected,
 * destroyed or finishing.
 */
package com.cytavel.allpay.sign.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.net.PayComponetService
import com.cytavel.allpay.paycomponent.ubt.StandardCashierTrack
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.SignCommonError
import com.cytavel.allpay.sign.model.ZMFreezeError
import com.cytavel.allpay.sign.model.ZMPayAfterUseError
import com.cytavel.allpay.sign.model.api.GetOrderVoucherResultRequest
import com.cytavel.allpay.sign.model.entity.OrderVoucherResultData
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * retryCount counts the queries after the first; signType selects the error family used by the
 * notify methods.
 */
class GetOrderVoucherResultHelper(var activityReference: WeakReference<Activity>,
                                  firstQueryDelayMillisecond: Long,
                                  intervalMillisecond: Long,
                                  retryCount: Int,
                                  signType: String) {

    /**
     * Counts the retries already made; 0 selects firstQueryDelay as the next delay. It is reset to
     * 0 after every terminal outcome.
     */
    private var queryCount: Int = 0
    var maxRetryCount: Int
    var firstQueryDelay: Long
    var intervalMillis: Long
    var signType: String
    private var handler: Handler? = null
    /**
     * Set on the first startPolling call of a run while still 0; reportInquireResult measures
     * elapsed time from it.
     */
    private var startTime = 0L
    /**
     * Terminal outcomes call these stored callbacks, not the parameters passed along the retry
     * chain. Each startPolling call overwrites them, so a second run on the same instance replaces
     * the first run's callbacks.
     */
    private var onSuccessCallback: (() -> Unit)? = null
    private var onFailedCallback: ((errorCode: Int, errorMsg: String) -> Unit)? = null

    init {
        this.maxRetryCount = retryCount
        this.firstQueryDelay = firstQueryDelayMillisecond
        this.intervalMillis = intervalMillisecond
        this.signType = signType
    }

    /**
     * The activity check comes before the callbacks are stored, so a call made after the activity
     * is gone leaves the previous callbacks in place.
     */
    fun startPolling(orderVoucherNo: String, onSuccess: () -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        if (isActivityGone(activityReference)) {
            return
        }
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        onFailedCallback = onFailed
        onSuccessCallback = onSuccess
        // Example: firstQueryDelay 1000, intervalMillis 2000 and maxRetryCount 2 give queries
        // about 1 s, 3 s and 5 s in, each delay counted from the previous reply, followed by
        // notifyTimeout.
        val firstDelay = if (queryCount == 0) firstQueryDelay else intervalMillis
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        handler?.postDelayed({
            this.queryOrderVoucher(orderVoucherNo, onSuccess, onFailed)
        }, firstDelay)
    }

    private fun queryOrderVoucher(orderVoucherNo: String, onSuccess: () -> Unit,
                                  onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        HelloAllPayNetClient.service(PayComponetService::class.java)
                .getOrderVoucherResult(GetOrderVoucherResultRequest().apply {
                    // The voucher number is set on a fresh request each time, so the same number
                    // is sent on every retry.
                    this.orderVoucherNo = orderVoucherNo
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<OrderVoucherResultData>() {
                    override fun onApiSuccess(data: OrderVoucherResultData) {
                        super.onApiSuccess(data)
                        if (isActivityGone(activityReference)) {
                            return
                        }
                        // Only the three exact status strings end polling; any other value spends
                        // one retry.
                        when (data.orderStatus) {
                            ORDER_STATUS_SUCCESS -> {
                                notifySuccess()
                            }
                            ORDER_STATUS_FAIL -> {
                                notifyOrderFailed()
                            }
                            ORDER_STATUS_CLOSE -> {
                                notifyOrderClosed()
                            }
                            else -> {
                                if (queryCount < maxRetryCount) {
                                    queryCount++
                                    startPolling(orderVoucherNo, onSuccess, onFailed)
                                } else {
                                    notifyTimeout()
                                }
                            }
                        }
                    }

                    // A login failure ends polling immediately, whatever retries are left.
                    override fun notLoginOrTokenInvalid() {
                        super.notLoginOrTokenInvalid()
                        if (isActivityGone(activityReference)) {
                            return
                        }
                        notifyNotLogin()
                    }

                    override fun onApiFailed(errorCode: Int, errorMessage: String?) {
                        super.onApiFailed(errorCode, errorMessage)
                        if (isActivityGone(activityReference)) {
                            return
                        }
                        // Request errors share the same retry budget as unfinished statuses.
                        if (queryCount < maxRetryCount) {
                            queryCount++
                            startPolling(orderVoucherNo, onSuccess, onFailed)
                        } else {
                            notifyTimeout()
                        }
                    }
                })
    }

    /**
     * Reports the retries used, the outcome as "True"/"False" text and the milliseconds since
     * startTime; callers run it before queryCount is reset.
     */
    private fun reportInquireResult(success: Boolean) {
        StandardCashierTrack.trackResultInquireTime(
                "alphapay.ordervoucher.query",
                // fixed channel code reported for voucher queries
                "107",
                queryCount,
                if (success) "True" else "False",
                (System.currentTimeMillis() - startTime).toString()
        )
    }

    private fun isActivityGone(activityReference: WeakReference<Activity>): Boolean {
        val activity = activityReference.get() ?: return true
        return activity.isDestroyed || activity.isFinishing
    }

    /**
     * Common end of every failure path: report with the current retry count, reset it, then call
     * the stored failure callback.
     */
    private fun notifyFailed(errorCode: Int, errorMsg: String) {
        reportInquireResult(false)
        queryCount = 0
        onFailedCallback?.invoke(errorCode, errorMsg)
    }

    /**
     * A FAIL status maps to the order-failed error of the pay-after-use or freeze family, and any
     * other signType gets the generic unknown error. notifyOrderClosed, notifyTimeout and
     * notifyNotLogin make the same three-way choice.
     */
    private fun notifyOrderFailed() {
        val errorCode: Int
        val errorMsg: String
        if (signType == HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
            errorCode = ZMPayAfterUseError.ORDER_FAILED_ERROR.errorCode
            errorMsg = ZMPayAfterUseError.ORDER_FAILED_ERROR.errorMsg
        } else if (signType == HBSignType.PRE_AUTH_FREEZE.type) {
            errorCode = ZMFreezeError.ORDER_FAILED_ERROR.errorCode
            errorMsg = ZMFreezeError.ORDER_FAILED_ERROR.errorMsg
        } else {
            errorCode = SignCommonError.UNKNOWN_ERROR.errorCode
            errorMsg = SignCommonError.UNKNOWN_ERROR.errorMsg
        }
        notifyFailed(errorCode, errorMsg)
    }

    private fun notifyOrderClosed() {
        val errorCode: Int
        val errorMsg: String
        if (signType == HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
            errorCode = ZMPayAfterUseError.ORDER_CLOSE_ERROR.errorCode
            errorMsg = ZMPayAfterUseError.ORDER_CLOSE_ERROR.errorMsg
        } else if (signType == HBSignType.PRE_AUTH_FREEZE.type) {
            errorCode = ZMFreezeError.ORDER_CLOSE_ERROR.errorCode
            errorMsg = ZMFreezeError.ORDER_CLOSE_ERROR.errorMsg
        } else {
            errorCode = SignCommonError.UNKNOWN_ERROR.errorCode
            errorMsg = SignCommonError.UNKNOWN_ERROR.errorMsg
        }
        notifyFailed(errorCode, errorMsg)
    }

    /**
     * Reached only after maxRetryCount retries that ended with no terminal status or with request
     * errors.
     */
    private fun notifyTimeout() {
        val errorCode: Int
        val errorMsg: String
        if (signType == HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
            errorCode = ZMPayAfterUseError.TIMEOUT_ERROR.errorCode
            errorMsg = ZMPayAfterUseError.TIMEOUT_ERROR.errorMsg
        } else if (signType == HBSignType.PRE_AUTH_FREEZE.type) {
            errorCode = ZMFreezeError.TIMEOUT_ERROR.errorCode
            errorMsg = ZMFreezeError.TIMEOUT_ERROR.errorMsg
        } else {
            errorCode = SignCommonError.UNKNOWN_ERROR.errorCode
            errorMsg = SignCommonError.UNKNOWN_ERROR.errorMsg
        }
        notifyFailed(errorCode, errorMsg)
    }

    /**
     * Unlike onApiFailed, this path is never retried.
     */
    private fun notifyNotLogin() {
        val errorCode: Int
        val errorMsg: String
        if (signType == HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
            errorCode = ZMPayAfterUseError.NOT_LOGIN.errorCode
            errorMsg = ZMPayAfterUseError.NOT_LOGIN.errorMsg
        } else if (signType == HBSignType.PRE_AUTH_FREEZE.type) {
            errorCode = ZMFreezeError.NOT_LOGIN.errorCode
            errorMsg = ZMFreezeError.NOT_LOGIN.errorMsg
        } else {
            errorCode = SignCommonError.UNKNOWN_ERROR.errorCode
            errorMsg = SignCommonError.UNKNOWN_ERROR.errorMsg
        }
        notifyFailed(errorCode, errorMsg)
    }

    /**
     * The report is sent before the callback runs, and queryCount is reset only after the success
     * callback returns.
     */
    private fun notifySuccess() {
        reportInquireResult(true)
        onSuccessCallback?.invoke()
        queryCount = 0
    }

    companion object {
        /**
         * Matched against the server's orderStatus by exact, case-sensitive string equality.
         */
        private const val ORDER_STATUS_SUCCESS = "SUCCESS"
        private const val ORDER_STATUS_FAIL = "FAIL"
        private const val ORDER_STATUS_CLOSE = "CLOSE"
    }

}
