/*
 * Runs a payment flow for one Activity and reports its outcome to an IAllPayListener. Subclasses
 * handle a result Bundle in onResultBundle, and resume replays savedBundle to it when canResume
 * allows. queryPayResult makes a single order-status query, while pollPayResult and
 * pollComposePayResult poll using per-channel settings. Each query shows a loading dialog, is
 * refused while another is pending, and ends in notifySuccess or notifyFailure. A lifecycle
 * observer, added by registerLifecycle, forwards app foreground and message events to the
 * overridable hooks and is removed on a result or when this module's Activity is destroyed.
 */
package com.cytavel.allpay.agentpay.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.hello.pet.R
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.agentpay.listener.IAllPayListener
import com.cytavel.allpay.agentpay.listener.IChannelResultListener
import com.cytavel.allpay.base.dialog.PayLoading
import com.cytavel.allpay.base.helper.CheckOrderStatusHelper
import com.cytavel.allpay.init.entity.QueryConfig
import com.cytavel.allpay.paycomponent.listener.PayAppLifeCycleObserver
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.utils.AllPayLogger
import com.cytavel.allpay.utils.AllQueryConfigHelper
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

abstract class BasePayModule(mActivity: Activity) {
    @JvmField
    var mActivity: Activity
    /**
     * True while an order-status query or poll is pending. New queries are refused and both notify
     * methods return early while it is set, so each query callback clears it before notifying.
     */
    private val running = AtomicBoolean(false)

    @JvmField
    var payListener: IAllPayListener? = null

    @JvmField
    var channelListener: IChannelResultListener? = null

    @JvmField
    var savedBundle: Bundle? = null

    @JvmField
    var payData: ComponentData? = null

    @JvmField
    var payType: PayTypeBean? = null
    private var loading: PayLoading? = null
    /**
     * Only stored here and read back through isResultDelivered; nothing in this class sets it by
     * itself.
     */
    private var resultDelivered = false

    open fun resume() {
        // Subclasses can block the replay by overriding canResume, which returns true here.
        if (!canResume()) {
            return
        }
        // With nothing saved, onResultBundle gets null and returns.
        onResultBundle(savedBundle)
    }

    open fun onForeground() {}

    open fun onMessage(message: String?) {}

    abstract fun onResultBundle(bundle: Bundle?)

    init {
        this.mActivity = mActivity
    }

    /**
     * Registration is application-wide, so the observer receives callbacks for every Activity;
     * onActivityDestroyed filters for this module's own Activity.
     */
    fun registerLifecycle() {
        mActivity.application?.registerActivityLifecycleCallbacks(observer)
    }

    fun unregisterLifecycle() {
        mActivity.application?.unregisterActivityLifecycleCallbacks(observer)
    }

    /**
     * The base observer's handling of each event runs first, and only then are the event and its
     * message passed to onForeground and onMessage.
     */
    private val observer: Application.ActivityLifecycleCallbacks =
        object : PayAppLifeCycleObserver(true, mActivity) {
            override fun onAppForeground() {
                super.onAppForeground()
                onForeground()
            }

            override fun onAppMessage(message: String?) {
                super.onAppMessage(message)
                this@BasePayModule.onMessage(message)
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                // Destruction of any other Activity is ignored, so only the owning Activity's end
                // removes the observer early.
                if (activity == this@BasePayModule.mActivity) {
                    unregisterLifecycle()
                }
            }
        }

    fun setPayListener(listener: IAllPayListener?) {
        this.payListener = listener
    }

    fun setChannelListener(listener: IChannelResultListener?) {
        this.channelListener = listener
    }

    fun queryPayResult(orderInfo: OrderInfoBean?, channelOrderId: String?) {
        // If a query is already pending, the second call is dropped without any callback.
        if (running.get()) {
            AllPayLogger.log("getPayResult is running do nothing...")
            return
        }
        // A null listener usually means a result was already delivered and cleared, so there is
        // nobody left to tell.
        if (payListener == null) {
            AllPayLogger.log("getPayResult listener empty maybe has result ")
            return
        }
        if (orderInfo == null) {
            AllPayLogger.log("getPayResult order null callback failed")
            running.set(false)
            notifyFailure(
                PayErrorTypes.ORDER_QUERY_EMPTY.errorCode,
                PayErrorTypes.ORDER_QUERY_EMPTY.errorMsg,
                true
            )
            return
        }
        // Set before the request starts, so repeated queries and outside notify calls are ignored
        // until a callback clears it.
        running.set(true)
        loading = PayLoading(mActivity)
        loading?.showLoading(mActivity.getString(R.string.all_pay_get_order_status_ing), false)
        val checkOrderStatusHelper = CheckOrderStatusHelper(WeakReference(mActivity))
        checkOrderStatusHelper.queryOrderStatus(
            channelOrderId, orderInfo.businessType, orderInfo.orderId, orderInfo.guid,
            { //支付成功
                // The flag must be cleared first, because notifySuccess returns without doing
                // anything while it is still set.
                running.set(false)
                loading?.dismissLoading()
                notifySuccess("SUCCESS")
            }
        ) { errorCode: Int, errorMsg: String -> //失败
            running.set(false)
            loading?.dismissLoading()
            notifyFailure(errorCode, errorMsg, false)
        }
    }

    protected open fun canResume(): Boolean {
        return true
    }

    fun getChannel(): String? {
        return payData?.channel
    }

    /**
     * 通知支付成功
     *
     * @param message 提示信息
     */
    fun notifySuccess(message: String) {
        // Skipped while a query is pending, so that the query's own outcome is the one reported.
        if (running.get()) {
            return
        }
        if (payListener != null) {
            payListener!!.onSuccess(message)
        }
        // Success always ends the flow: the listener is dropped and the observer removed, so later
        // notify calls reach nobody.
        payListener = null
        unregisterLifecycle()
    }

    /**
     * 通知支付失败
     *
     * @param errorMessage 错误信息
     */
    fun notifyFailure(errorCode: Int, errorMessage: String, clearListener: Boolean = true) {
        if (running.get()) {
            return
        }
        // The observer is removed before the callback runs, whereas notifySuccess removes it after
        // the callback.
        unregisterLifecycle()
        if (payListener != null) {
            payListener!!.onFailure(errorCode, errorMessage)
        }
        // With the default true the flow ends as it does on success; false keeps the listener for
        // a retry.
        if (clearListener) payListener = null
    }

    fun setPayType(payType: PayTypeBean?) {
        this.payType = payType
    }

    fun setSavedBundle(bundle: Bundle?) {
        this.savedBundle = bundle
    }

    fun setResultDelivered(resultDelivered: Boolean) {
        this.resultDelivered = resultDelivered
    }

    val isResultDelivered: Boolean
        get() = resultDelivered

    /**
     * 拿到最近一次支付的渠道与orderId去调查询结果接口
     */
    fun pollPayResult(orderInfo: OrderInfoBean?, channel: String?) {
        // A null or empty channel falls back to payData's channel; for example, "" with
        // payData.channel "X" polls channel "X" with X's normalPay settings.
        val retryChannel = if (channel.isNullOrEmpty()) getChannel() else channel
        val quertConfig = AllQueryConfigHelper.getChannelQueryConfig(retryChannel)
        startPolling(orderInfo, retryChannel, quertConfig?.normalPay)
    }

    /**
     * Same as pollPayResult, but it uses the channel config's composePay settings.
     */
    fun pollComposePayResult(orderInfo: OrderInfoBean?, channel: String?) {
        val retryChannel = if (channel.isNullOrEmpty()) getChannel() else channel
        val queryConfig = AllQueryConfigHelper.getChannelQueryConfig(retryChannel)
        startPolling(orderInfo, retryChannel, queryConfig?.composePay)
    }

    private fun startPolling(orderInfo: OrderInfoBean?, channel: String?, config: QueryConfig?) {
        if (running.get()) {
            AllPayLogger.log("pollingPayResult is running do nothing...")
            return
        }
        if (payListener == null) {
            AllPayLogger.log("pollingPayResult listener empty maybe has result ")
            return
        }
        // A null order falls back to the first of payData's orders.
        val targetOrder = orderInfo ?: firstOrder
        if (targetOrder == null) {
            AllPayLogger.log("pollingPayResult order null callback failed")
            running.set(false)
            notifyFailure(
                PayErrorTypes.ORDER_QUERY_EMPTY.errorCode,
                PayErrorTypes.ORDER_QUERY_EMPTY.errorMsg,
                true
            )
            return
        }

        running.set(true)
        loading = PayLoading(mActivity)
        loading?.showLoading(mActivity.getString(R.string.all_pay_get_order_status_ing), false)

        // Missing values take defaults: with no config, the poll gets retry count 3, first delay 0
        // ms and interval 3000 ms.
        val retry = config?.retryCount ?: 3
        val firstDelay = config?.firstQueryDelayMillisecond ?: 0L
        val interval = config?.intervalMillisecond ?: 3000L
        val checkOrderStatusHelper = CheckOrderStatusHelper(WeakReference(mActivity))
        checkOrderStatusHelper.pollOrderStatus(
            channel, firstDelay, retry, targetOrder.businessType, interval,
            targetOrder.orderId, targetOrder.guid,
            { //支付成功
                running.set(false)
                loading?.dismissLoading()
                notifySuccess("SUCCESS")
            }
        ) { errorCode: Int, errorMessage: String -> //失败
            running.set(false)
            loading?.dismissLoading()
            notifyFailure(errorCode, errorMessage, false)
        }
    }

    /**
     * Null when payData or its orders are null, or the list is empty; otherwise the element at
     * index 0.
     */
    val firstOrder: OrderInfoBean?
        get() = payData?.orders?.takeIf { it.isNotEmpty() }?.get(0)

    /**
     * 判断当前Activity是什么类型
     */
    fun isActivityClass(name: String?): Boolean {
        // Compares the fully qualified class name, so a null name never matches.
        return mActivity.javaClass.name == name
    }
}
