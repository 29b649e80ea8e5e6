package com.cytavel.allpay.base.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.net.PayComponetService
import com.cytavel.allpay.paycomponent.model.api.GetOrderStatusRequest
import com.cytavel.allpay.paycomponent.model.entity.OrderStatusData
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Asks the server whether an order is paid, on the main looper: the first query after the first
 * delay, then one per interval while the order is unpaid (or the query failed), retryCount more
 * times at most. SUCCESS reports success, FAIL reports ORDER_PAY_FAILED, an expired sign-in
 * NOT_LOGIN, and an order still unpaid after the last query ORDER_QUERY_TIMEOUT. Once the activity
 * is gone, polling stops and nothing is reported.
 */
class CheckOrderStatusHelper(private val activityReference: WeakReference<Activity>) {

    private var handler: Handler? = null
    private var queryCount = 0

    /** One query, no retry. */
    fun queryOrderStatus(channelOrderId: String?, businessType: String?, orderId: String?, guid: String?,
                         onSuccess: () -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        val request = GetOrderStatusRequest().apply {
            this.channelOrderId = channelOrderId
            this.businessType = businessType
            this.orderId = orderId
            this.guid = guid
        }
        startPolling(request, 0L, 0, 0L, onSuccess, onFailed)
    }

    fun pollOrderStatus(channel: String?, firstDelay: Long, retryCount: Int, businessType: String?, interval: Long,
                        orderId: String?, guid: String?,
                        onSuccess: () -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        val request = GetOrderStatusRequest().apply {
            this.channel = channel
            this.businessType = businessType
            this.orderId = orderId
            this.guid = guid
        }
        startPolling(request, firstDelay, retryCount, interval, onSuccess, onFailed)
    }

    /** Polls a sign or withhold order (orderNo) of a business scene. */
    fun checkOrderStatus(payTypeCode: String?, firstDelay: Long, retryCount: Int, orderNo: String?, interval: Long,
                         businessType: String?, sceneType: String?,
                         onSuccess: () -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        val request = GetOrderStatusRequest().apply {
            this.channel = payTypeCode
            this.orderId = orderNo
            this.businessType = businessType
            this.sceneType = sceneType
        }
        startPolling(request, firstDelay, retryCount, interval, onSuccess, onFailed)
    }

    private fun startPolling(request: GetOrderStatusRequest, firstDelay: Long, retryCount: Int, interval: Long,
                             onSuccess: () -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        if (isActivityGone()) {
            return
        }
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        val delay = if (queryCount == 0) firstDelay else interval
        handler?.postDelayed({
            query(request, firstDelay, retryCount, interval, onSuccess, onFailed)
        }, delay)
    }

    private fun query(request: GetOrderStatusRequest, firstDelay: Long, retryCount: Int, interval: Long,
                      onSuccess: () -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        val retryOrTimeout = {
            if (queryCount < retryCount) {
                queryCount++
                startPolling(request, firstDelay, retryCount, interval, onSuccess, onFailed)
            } else {
                queryCount = 0
                onFailed(PayErrorTypes.ORDER_QUERY_TIMEOUT.errorCode, PayErrorTypes.ORDER_QUERY_TIMEOUT.errorMsg)
            }
        }
        HelloAllPayNetClient.service(PayComponetService::class.java)
            .getOrderStatus(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<OrderStatusData>() {
                override fun onApiSuccess(data: OrderStatusData) {
                    if (isActivityGone()) {
                        return
                    }
                    when (data.orderStatus) {
                        ORDER_STATUS_SUCCESS -> {
                            queryCount = 0
                            onSuccess()
                        }
                        ORDER_STATUS_FAIL -> {
                            queryCount = 0
                            onFailed(PayErrorTypes.ORDER_PAY_FAILED.errorCode, PayErrorTypes.ORDER_PAY_FAILED.errorMsg)
                        }
                        else -> retryOrTimeout()
                    }
                }

                override fun notLoginOrTokenInvalid() {
                    if (isActivityGone()) {
                        return
                    }
                    queryCount = 0
                    onFailed(PayErrorTypes.NOT_LOGIN.errorCode, PayErrorTypes.NOT_LOGIN.errorMsg)
                }

                override fun onApiFailed(errorCode: Int, errorMessage: String?) {
                    if (isActivityGone()) {
                        return
                    }
                    retryOrTimeout()
                }
            })
    }

    private fun isActivityGone(): Boolean {
        val activity = activityReference.get() ?: return true
        return activity.isDestroyed || activity.isFinishing
    }

    companion object {
        private const val ORDER_STATUS_SUCCESS = "SUCCESS"
        private const val ORDER_STATUS_FAIL = "FAIL"
    }
}
