/*
 * Starts a Zhima freeze authorization by running Alipay's PayTask.payV2 with signParams on a new
 * thread. The result map is posted to a Handler, which maps it to a listener callback.
 * resultStatus "9000" means success and "6001" means user cancel; anything else, including a
 * missing status, becomes the unknown error from ZMFreezeError. Both notify methods clear the
 * listener after calling it, so it receives at most one result.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.cytavel.allpay.sign.model.ZMFreezeError

/**
 * 芝麻冻结授权，通过 PayTask 拉起支付宝
 */
internal class HBAuthFreezeModule(mActivity: Activity) : BaseSignModule() {

    companion object {
        private const val MSG_PAY_RESULT = 1
    }

    var activity: Activity = mActivity
    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread. The
     * module must therefore be built on a looper thread (normally main), which is where
     * handleMessage runs.
     */
    private val handler: MyHandler = MyHandler(this)

    class MyHandler(model: HBAuthFreezeModule) : Handler() {
        private val module: HBAuthFreezeModule = model
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_PAY_RESULT -> {
                    // If the result is not a map, or has no string resultStatus, this yields null
                    // and falls through to the unknown error.
                    val resultStatus = (msg.obj as? Map<*, *>)?.get("resultStatus") as? String
                    if (resultStatus == "9000") {
                        module.notifySuccess()
                    } else {
                        when {
                            resultStatus == "6001" -> {
                                module.notifyFailure(ZMFreezeError.USER_CANCEL.errorCode, ZMFreezeError.USER_CANCEL.errorMsg)
                            }
                            else -> {
                                module.notifyFailure(ZMFreezeError.UNKNOWN_ERROR.errorCode, ZMFreezeError.UNKNOWN_ERROR.errorMsg)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun startSign() {
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            // payV2 blocks until Alipay returns, which is why it runs off the main thread and
            // hands its result over through the handler.
            val result = alipay.payV2(signParams, true)
            val msg = Message()
            msg.what = MSG_PAY_RESULT
            msg.obj = result
            handler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    private fun notifySuccess() {
        listener?.onSuccess()
        // Clearing the listener drops any later result for this module.
        listener = null
    }

    private fun notifyFailure(errorcode: Int, errorMsg: String) {
        listener?.onFail(errorcode, errorMsg)
        listener = null
    }
}
