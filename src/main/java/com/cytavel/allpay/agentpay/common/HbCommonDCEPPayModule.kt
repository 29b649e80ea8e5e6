/*
 * Handles a payment result by reading the previous ComponentData stored under "preOrderInfo" in
 * the result Bundle. A final status of success or fail goes straight to the listener. Any other
 * status starts a status poll with a loading dialog, and its outcome is reported unless the
 * Activity has by then been destroyed or is finishing. Results go to payListener directly, so the
 * base class's running flag and lifecycle unregistering play no part here.
 */
package com.cytavel.allpay.agentpay.common

import android.app.Activity
import android.os.Bundle
import com.hello.pet.R
import com.cytavel.allpay.agentpay.base.BasePayModule
import com.cytavel.allpay.base.dialog.PayLoading
import com.cytavel.allpay.base.helper.CheckOrderStatusHelper
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import java.lang.ref.WeakReference
import kotlin.text.equals

/**
 * @description: 数字人民币支付实现
 */
class HbCommonDCEPPayModule(activity: Activity) : BasePayModule(activity) {
    /**
     * This dialog is separate from the base class's private loading dialog and is used only by the
     * poll below.
     */
    private var loading: PayLoading? = null
    var activity: Activity

    init {
        this.activity = activity
    }

    private fun isActivityDestroyed(activity: Activity): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }

    override fun onResultBundle(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        // A missing key yields null, and handling ends with no callback.
        val lastOrderInfo = bundle.getSerializable("preOrderInfo") as ComponentData?
            ?: return
        // The status check ignores case, so "SUCCESS" also counts as success; a null or any other
        // status falls through to polling.
        if (lastOrderInfo.status.equals("success", ignoreCase = true)) {
            payListener?.onSuccess("SUCCESS")
        } else if (lastOrderInfo.status.equals("fail", ignoreCase = true)) {
            //支付失败
            payListener?.onFailure(-1999, lastOrderInfo.payFailMsg)
        } else {
            // A null or empty orders list passes null businessType, orderId and guid to the poll.
            val orderInfo = lastOrderInfo.orders?.firstOrNull()
            loading = PayLoading(activity)
            loading?.showLoading(activity.getString(R.string.all_pay_pay_checking))
            val config = InitDataHolder.appConfig
            val paySignHandler = config?.getPaySwitchConfig()?.getPayWithSignHandler()
            // The retry count comes from the app's pay-with-sign settings and defaults to 3; the
            // first delay is 0 and the interval is fixed at 3000 ms.
            val retryCount = paySignHandler?.getRetryCount() ?: 3
            val checkOrderStatusHelper = CheckOrderStatusHelper(WeakReference(activity))
            checkOrderStatusHelper.pollOrderStatus(
                lastOrderInfo.channel, 0, retryCount, orderInfo?.businessType, 3000,
                orderInfo?.orderId, orderInfo?.guid,
                { //支付成功
                    // A callback that arrives after the Activity is destroyed or finishing returns
                    // without dismissing the dialog or notifying the listener.
                    if (isActivityDestroyed(this@HbCommonDCEPPayModule.activity)) {
                        return@pollOrderStatus
                    }
                    loading?.dismissLoading()
                    payListener?.onSuccess("SUCCESS")
                }
            ) { errorCode: Int, errorMessage: String ->
                if (isActivityDestroyed(this@HbCommonDCEPPayModule.activity)) {
                    return@pollOrderStatus
                }
                loading?.dismissLoading()
                // The poll's errorMessage is replaced by the generic all_pay_error_text string;
                // errorCode is passed through unchanged.
                payListener?.onFailure(
                    errorCode,
                    this@HbCommonDCEPPayModule.activity.getString(R.string.all_pay_error_text)
                )
            }
        }
    }
}
