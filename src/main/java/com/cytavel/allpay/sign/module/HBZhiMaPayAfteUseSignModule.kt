/*
 * Starts Alipay pay-after-use signing by opening a deep link that carries signParams to a render
 * page. startSign builds the link and opens it with an ACTION_VIEW intent, then registers a local
 * receiver for a cancel broadcast. The receiver reports USER_CANCEL only when signType is
 * SIGN_ZHI_MA_PAY_AFTER_USE, and onDetach unregisters it. No success path is handled in this
 * class, and the listener is never cleared here.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.ZMPayAfterUseError
import com.cytavel.allpay.utils.SystemUtils

/**
 * 支付宝-先用后付
 */
internal class HBZhiMaPayAfteUseSignModule(mActivity: Activity) : BaseSignModule() {

    var activity: Activity = mActivity

    override fun onDetach() {
        unregisterCancelReceiver()
    }

    override fun startSign() {
        //是否是支付宝环境
        val isAliPayEnv = SystemUtils.isAliPayEnv(activity)
        // signParams is encoded once as the signStr query value, and the whole page URL is encoded
        // again. This lets the page URL travel as a single url parameter of the alipays link.
        val signParamsEncode = Uri.encode("https://render.alipay.com/p/yuyan/180020010000706007/index.html?signStr=${Uri.encode(signParams)}")
        var signUri = "alipays://platformapi/startapp?appId=20000067&url=$signParamsEncode"
        // Outside the Alipay environment, the encoded alipays link is wrapped as the scheme
        // parameter of an https page. The view intent then opens that web URL rather than the
        // custom scheme.
        if (!isAliPayEnv) { // 不是支付宝环境下 加scheme拉起支付宝
            signUri = "https://render.alipay.com/p/s/i/?scheme=${Uri.encode(signUri)}"
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(signUri))
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure to start the view activity is reported as an unknown error, but execution
            // continues, and the receiver is still registered below.
            listener?.onFail(ZMPayAfterUseError.UNKNOWN_ERROR.errorCode, ZMPayAfterUseError.UNKNOWN_ERROR.errorMsg)
        }
        registerCancelReceiver()
    }

    private fun registerCancelReceiver() {
        try {
            val intentFilter = IntentFilter().apply {
                addAction("com.cytavel.pay.zhima.apso.cancel")
            }
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unregisterCancelReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts are ignored unless this module was set up for the pay-after-use type.
            if (signType != HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
                return
            }

            val action = intent?.action
            when(action){
                "com.cytavel.pay.zhima.apso.cancel" -> {
                    listener?.onFail(ZMPayAfterUseError.USER_CANCEL.errorCode, ZMPayAfterUseError.USER_CANCEL.errorMsg)
                }
            }
        }
    }
}
