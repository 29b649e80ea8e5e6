package com.cytavel.allpay.sign

import android.app.Activity
import com.cytavel.allpay.paycomponent.listener.PayAppLifeCycleObserver
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.module.BaseSignModule
import com.cytavel.allpay.sign.module.HBAliSignModule
import com.cytavel.allpay.sign.module.HBAuthFreezeModule
import com.cytavel.allpay.sign.module.HBBalanceSignModule
import com.cytavel.allpay.sign.module.HBWXSignModule
import com.cytavel.allpay.sign.module.HBZhiMaPayAfteUseSignModule

/**
 * Runs the sign flow that the sign model's signType names and passes each result the module
 * reports to the OnSignResultListener. An unknown signType fails at once with NOT_SUPPORT. The
 * module is detached when the activity is destroyed.
 */
class SignContractManager(private val activity: Activity) {

    private var signModel: SignContractBean? = null
    private var listener: OnSignResultListener? = null

    fun setSignModel(signModel: SignContractBean?) {
        this.signModel = signModel
    }

    fun setOnSignResultListener(listener: OnSignResultListener?) {
        this.listener = listener
    }

    fun startSign() {
        val model = signModel
        val module = createModule(model?.signType)
        if (model == null || module == null) {
            listener?.onSignContractFailed(HBSignErrorType.NOT_SUPPORT.errorCode, HBSignErrorType.NOT_SUPPORT.errorMsg)
            return
        }
        module.signType = model.signType
        module.signParams = model.signParams
        module.listener = object : BaseSignModule.Listener {
            override fun onSuccess() {
                listener?.onSignContractSuccess()
            }

            override fun onFail(errorCode: Int, errorMsg: String?) {
                listener?.onSignContractFailed(errorCode, errorMsg.orEmpty())
            }
        }
        detachOnDestroy(module)
        if (module.isSupported()) {
            module.startSign()
        }
    }

    private fun createModule(signType: String?): BaseSignModule? = when (signType) {
        HBSignType.SIGN_CHANNEL_ALI.type -> HBAliSignModule(activity)
        HBSignType.SIGN_CHANNEL_WECHAT_SCORE.type, HBSignType.SIGN_CHANNEL_WECHAT_ENTRUST.type -> HBWXSignModule(activity)
        HBSignType.SIGN_CHANNEL_BALANCE.type -> HBBalanceSignModule(activity)
        HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type -> HBZhiMaPayAfteUseSignModule(activity)
        HBSignType.PRE_AUTH_FREEZE.type -> HBAuthFreezeModule(activity)
        else -> null
    }

    private fun detachOnDestroy(module: BaseSignModule) {
        val application = activity.application ?: return
        application.registerActivityLifecycleCallbacks(object : PayAppLifeCycleObserver(true, activity) {
            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                if (activity == this@SignContractManager.activity) {
                    module.onDetach()
                    application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        })
    }
}
