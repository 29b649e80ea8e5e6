/*
 * Starts WeChat signing by sending an open-business request through the WeChat SDK. isSupported
 * first requires WeChat to be installed. For the WeChat Score type it also requires WeChat's
 * supported API level to reach OPEN_BUSINESS_VIEW_SDK_INT, and reports NOT_SUPPORT through the
 * listener otherwise. startSign sends a score-enable business view request for that type and an
 * entrust webview request for every other type. In this class the listener hears only about
 * unsupported setups and a failed score request; WeChat's response is not handled here.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import com.hello.pet.R
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.HBSignType
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.HashMap

internal class HBWXSignModule(mActivity: Activity) : BaseSignModule() {

    var activity: Activity = mActivity

    // 微信 API
    private val wxApi: IWXAPI = WXAPIFactory.createWXAPI(mActivity, InitDataHolder.appConfig?.wxAppId)

    override fun isSupported(): Boolean {
        if (!wxApi.isWXAppInstalled) {
            // The reason is delivered through the listener, so the listener must be set before
            // isSupported is called for the failure to be seen.
            listener?.onFail(HBSignErrorType.NOT_SUPPORT.errorCode, activity.getString(R.string.pay_wx_app_not_install))
            return false
        }

        val wxSupportApi = wxApi.wxAppSupportAPI

        return when (signType) {
            HBSignType.SIGN_CHANNEL_WECHAT_SCORE.type -> {
                //WXOpenBusinessView
                if (wxSupportApi < Build.OPEN_BUSINESS_VIEW_SDK_INT) {
                    listener?.onFail(HBSignErrorType.NOT_SUPPORT.errorCode, activity.getString(R.string.pay_wx_app_version_low_tips))
                    false
                } else {
                    true
                }
            }
            else -> {
                // Sign types other than WeChat Score use the base class's support check.
                super.isSupported()
            }
        }
    }

    override fun startSign() {
        if (HBSignType.SIGN_CHANNEL_WECHAT_SCORE.type == signType) {
            //微信分scoreEnable组件
            val launchMiniProgramReq = WXOpenBusinessView.Req()
            //固定
            launchMiniProgramReq.businessType = "wxpayScoreEnable"
            // signParams is inserted as-is, for example "apply_permissions_token=abc".
            launchMiniProgramReq.query = "apply_permissions_token=$signParams"
            launchMiniProgramReq.extInfo = "{\"miniProgramType\": 0}"
            // An exception while sending is reported as UNKNOWN_ERROR. The webview branch below
            // has no such catch, so its exceptions propagate to the caller.
            try {
                wxApi.sendReq(launchMiniProgramReq)
            } catch (e: Exception) {
                listener?.onFail(HBSignErrorType.UNKNOWN_ERROR.errorCode, HBSignErrorType.UNKNOWN_ERROR.errorMsg)
            }

        } else {
            //微信-WXOpenBusinessWebview
            val launchMiniProgramReq = WXOpenBusinessWebview.Req()
            launchMiniProgramReq.businessType = 12
            val ex: HashMap<String, String?> = HashMap()
            // signParams is passed as the pre_entrustweb_id value of the query map.
            ex.put("pre_entrustweb_id", signParams)
            launchMiniProgramReq.queryInfo = ex
            wxApi.sendReq(launchMiniProgramReq)
        }
    }
}
