/*
 * Runs a contract signing through SignContractManager, then confirms two orders in sequence: first
 * the sign order, and after it succeeds, the withhold order. Each confirmation goes to a new
 * CheckOrderStatusHelper, set up with a retry count from app config and a pay channel code derived
 * from signChannel. The four outcomes reach the caller through SignAndWithholdListener. Failures
 * from the status checks are dropped when the activity is destroyed or finishing.
 */
package com.cytavel.allpay.sign.helper

import android.app.Activity
import com.cytavel.allpay.base.helper.CheckOrderStatusHelper
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.SignContractManager
import com.cytavel.allpay.sign.model.HBPFPSignChannel
import com.cytavel.allpay.sign.model.entity.SignContractBean
import java.lang.ref.WeakReference

object SignAndWithholdHelper {

    /**
     * onWithholdSuccess and onWithholdFailed are only ever called after onSignSuccess.
     */
    interface SignAndWithholdListener {
        fun onSignFailed(errorCode: Int, errorMsg: String)
        fun onWithholdFailed(errorCode: Int, errorMsg: String)
        fun onSignSuccess()
        fun onWithholdSuccess()
    }

    /**
     * If businessType or sceneType is null or blank, the method returns without starting the sign
     * or calling the listener. A missing paySignOrderNo becomes an empty string instead of
     * stopping the flow.
     */
    fun startSignAndWithhold(activity: Activity, signModel: SignContractBean, signChannel: String?, listener: SignAndWithholdListener) {
        val businessType = signModel.businessType ?: return
        if (businessType.isNullOrBlank()) {
            return
        }
        val sceneType = signModel.sceneType ?: return
        if (sceneType.isNullOrBlank()) {
            return
        }
        val paySignOrderNo = signModel.paySignOrderNo ?: ""
        SignContractManager(activity).let {
            it.setSignModel(signModel)
            it.setOnSignResultListener(object : OnSignResultListener {
                override fun onSignContractSuccess() {
                    // The first check confirms the sign order and is reported as sign success; only
                    // then does the second check begin, on the withhold order, whose success means
                    // the withhold succeeded.
                    checkOrderStatus(activity, signChannel, paySignOrderNo, businessType, signModel.sceneType, {
                        // 签约成功
                        listener.onSignSuccess()
                        // A missing withholdOrderNo is passed as an empty string.
                        checkOrderStatus(activity, signChannel, signModel.withholdOrderNo ?: "", businessType, signModel.sceneType, {
                            // 代扣成功
                            listener.onWithholdSuccess()
                        }, { errorCode, errorMsg ->
                            if (isActivityInvalid(activity)) {
                                // This returns from the lambda only, so no failure is delivered
                                // for a finished activity.
                                return@checkOrderStatus
                            }
                            listener.onWithholdFailed(errorCode, errorMsg)
                        })
                    }, { errorCode, errorMsg ->
                        if (isActivityInvalid(activity)) {
                            return@checkOrderStatus
                        }
                        // 签约出错
                        listener.onSignFailed(errorCode, errorMsg)
                    })
                }

                // A failure from the signing itself is forwarded directly, with no activity check.
                override fun onSignContractFailed(errorCode: Int, errorMsg: String) {
                    listener.onSignFailed(errorCode, errorMsg)
                }
            })
            it.startSign()
        }
    }

    private fun checkOrderStatus(activity: Activity, signChannel: String?, paySignOrderNo: String = "", businessType: String?, sceneType: String?,
                                 onSuccess: () -> Unit,
                                 onFailed: (errorCode: Int, errorMsg: String) -> Unit) {
        val config = InitDataHolder.appConfig
        // Falls back to 3 retries when any link of the config chain is null, and converts the
        // result to Int.
        val maxRetryCount = (config?.paySwitchConfig?.payWithSignHandler?.retryCount ?: DEFAULT_RETRY_COUNT).toInt()
        // Any other channel, including null, yields an empty pay type code.
        val payTypeCode = when (signChannel) {
            HBPFPSignChannel.ALI.type -> {
                PayTypeEnum.ALI_NO_PWD_PAY.channelCode
            }
            HBPFPSignChannel.WECHAT_SCORE.type -> {
                PayTypeEnum.WECHAT_PAY.channelCode
            }
            else -> {
                ""
            }
        }
        // A new helper is created per call, so the sign check and the withhold check share no
        // state here.
        CheckOrderStatusHelper(WeakReference(activity)).also {
            it.checkOrderStatus(payTypeCode, 0, maxRetryCount, paySignOrderNo, POLL_INTERVAL_MILLIS, businessType, sceneType, onSuccess, onFailed)
        }
    }

    /**
     * The callbacks capture the activity directly rather than through a WeakReference, so only
     * destroyed or finishing is checked.
     */
    private fun isActivityInvalid(activity: Activity): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }

    private const val POLL_INTERVAL_MILLIS = 3000L
    private const val DEFAULT_RETRY_COUNT = 3

}
