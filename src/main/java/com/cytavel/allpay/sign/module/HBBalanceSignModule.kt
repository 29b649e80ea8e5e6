/*
 * Runs a balance signing flow in an in-app web page and reports the result to the listener.
 * startSign opens PaySchemeWebActivity with signParams and registers a local receiver for a
 * sign-success broadcast. The result can arrive two ways: when the web page finishes, the result
 * is polled through GetBalanceSignResultHelper behind a loading dialog; or the broadcast reports
 * success directly. Both paths go through notifySuccess/notifyFailure, which null the listener, so
 * whichever reports first wins and later reports are dropped. Every callback is ignored once the
 * activity is finishing or destroyed, and onDetach unregisters the receiver.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.hello.pet.R
import com.cytavel.allpay.base.dialog.PayLoading
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.sign.activity.PaySchemeWebActivity
import com.cytavel.allpay.sign.helper.GetBalanceSignResultHelper
import java.lang.ref.WeakReference

/**
 * 余额签约混合内页签约
 *
 */
internal class HBBalanceSignModule(mActivity: Activity) : BaseSignModule() {

    var activity: Activity = mActivity

    private var loading: PayLoading

    init {
        // The loading dialog is built at construction, so the module needs a live activity from
        // the start.
        loading = PayLoading(activity)
    }

    override fun startSign() {
        PaySchemeWebActivity.launch(activity,
            signParams = signParams, callBack = object : PaySchemeWebActivity.CallBack {
                override fun onFinish() {
                    // 如果activity不再了 取消操作
                    if (isActivityGone()) return

                    queryBalanceSignResult()
                }
            })
        // The receiver is registered right after the page is launched, so a success broadcast can
        // beat the polling started from onFinish.
        registerSignSuccessReceiver()
    }

    private fun queryBalanceSignResult() {
        // The poll count comes from config and defaults to 5. The helper is given one less, for
        // example 5 becomes 4.
        val queryCount = InitDataHolder.appConfig?.paySwitchConfig?.payWithSignHandler?.maxQueryCount ?: 5
        val helper = GetBalanceSignResultHelper(WeakReference(activity), queryCount - 1)
        // 弹出Loading
        loading.showLoading(activity.getString(R.string.all_pay_get_balance_sign_result_loading))
        // The first lambda handles a confirmed sign and the second a failure code. If the activity
        // is gone, both return early without dismissing the loading or notifying.
        helper.startPolling({
            // 如果activity不再了 取消操作
            if (isActivityGone()) return@startPolling

            loading.dismissLoading()
            notifySuccess()
        }, { errorCode, errorMsg ->
            // 如果activity不再了 取消操作
            if (isActivityGone()) return@startPolling

            loading.dismissLoading()
            notifyFailure(errorCode, errorMsg)
        })
    }

    //////////////////////////////////////////////
    //
    // 生命周期
    //
    //////////////////////////////////////////////
    override fun onDetach() {
        // Detaching unregisters the receiver so it stops delivering after the module is done.
        unregisterSignSuccessReceiver()
    }

    //////////////////////////////////////////////
    //
    // 广播接收者`签约成功`
    //
    //////////////////////////////////////////////
    /**
     * 注册广播
     */
    private fun registerSignSuccessReceiver() {
        try {
            val filter = IntentFilter().apply {
                addAction("com.cytavel.pay.balance.sign.success")
            }
            LocalBroadcastManager.getInstance(activity).registerReceiver(signFinishReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 解注册广播
     */
    private fun unregisterSignSuccessReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(signFinishReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var signFinishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The broadcast is ignored while the activity is finishing or destroyed, and only the
            // sign-success action triggers notifySuccess.
            if (!activity.isFinishing && !activity.isDestroyed) {
                val action = intent?.action
                if ("com.cytavel.pay.balance.sign.success" == action) {
                    notifySuccess()
                }
            }
        }
    }
    //////////////////////////////////////////////
    //
    // dispatch success & fail
    //
    //////////////////////////////////////////////
    private fun notifySuccess() {
        listener?.onSuccess()
        listener = null
    }

    private fun notifyFailure(errorcode: Int, errorMsg: String) {
        listener?.onFail(errorcode, errorMsg)
        listener = null
    }

    //////////////////////////////////////////////
    //
    // utils
    //
    //////////////////////////////////////////////
    private fun isActivityGone(): Boolean {
        // This check guards the web callback and both polling callbacks.
        return activity.isFinishing || activity.isDestroyed
    }
}
