/*
 * Starts an Alipay deduct authorization through OpenAuthTask and turns its callback into one
 * listener result. startSign passes signParams unchanged as the "sign_params" business parameter,
 * and the return scheme comes from the app config. Result code 9000 alone leads to parsing: the
 * bundle's agreement response is read as JSON, and its "code" decides between success and failure.
 * Any other SDK result code goes to onFail with the SDK's own code and message.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.alipay.sdk.app.OpenAuthTask
import com.cytavel.allpay.init.InitDataHolder
import org.json.JSONObject
import java.util.LinkedHashMap

internal class HBAliSignModule(mActivity: Activity) : BaseSignModule() {

    var activity: Activity = mActivity

    override fun startSign() {
        startAuthTask(signParams)
    }

    private fun startAuthTask(sign: String?) {
        val bizParams: MutableMap<String, String?> = LinkedHashMap()
        bizParams["sign_params"] = sign
        OpenAuthTask(activity).execute(getAppScheme(), OpenAuthTask.BizType.Deduct, bizParams,
            { resultCode, errorMsg, bundle ->
                when (resultCode) {
                    // A 9000 only means the auth flow returned. Whether the agreement was actually
                    // signed is read from the bundle below.
                    9000 -> {
                        // This is the message for every failing code except 60001, which is
                        // relabelled as a cancel.
                        var resultMessage = "签约失败"
                        if (null != bundle) {
                            //解析出协议返回码
                            val alipayBundle = bundle.getString("alipay_user_agreement_page_sign_response")
                            if (TextUtils.isEmpty(alipayBundle)) {
                                listener?.onFail(-9999, "签约失败")
                            } else {
                                try {
                                    //解析code值 10000表示签约成功
                                    val resultStatus: String = JSONObject(alipayBundle).optString("code")
                                    // For example, {"code":"10000"} calls onSuccess, and
                                    // {"code":"60001"} calls onFail(60001, "签约取消").
                                    if ("10000".equals(resultStatus, ignoreCase = true)) {
                                        listener?.onSuccess()
                                    } else {
                                        if ("60001".equals(resultStatus, ignoreCase = true)) {
                                            resultMessage = "签约取消"
                                        }
                                        // A missing code (optString gives "") or a non-numeric
                                        // code makes toInt throw. That exception is caught below,
                                        // and the listener gets no callback.
                                        listener?.onFail(resultStatus.toInt(), resultMessage)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            // A null bundle with 9000 is reported as a generic failure with code
                            // -9999.
                            listener?.onFail(-9999, "签约失败")

                        }
                    }
                    else -> listener?.onFail(resultCode, errorMsg)
                }
            }, false)
    }

    private fun getAppScheme(): String{
        // If any link in the config chain is null, the scheme falls back to an empty string.
        return InitDataHolder.appConfig?.schemePayConfig?.scheme.orEmpty()
    }

    /**
     * Formats each bundle entry as "key=>value" on its own line, and returns "null" for a null
     * bundle.
     */
    private fun bundleToString(bundle: Bundle?): String {
        if (null == bundle) {
            return "null"
        }
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            sb.append(key).append("=>").append(bundle[key]).append("\n")
        }
        return sb.toString()
    }
}
