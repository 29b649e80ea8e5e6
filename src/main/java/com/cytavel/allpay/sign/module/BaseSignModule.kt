package com.cytavel.allpay.sign.module

/**
 * One sign flow. SignContractManager sets signType, signParams and listener, starts it when
 * isSupported() and detaches it when the activity goes.
 */
abstract class BaseSignModule {

    interface Listener {
        fun onSuccess()

        fun onFail(errorCode: Int, errorMsg: String?)
    }

    var signType: String? = null
    var signParams: String? = null
    var listener: Listener? = null

    /**
     * False when this device can't run the flow; a module that answers false has told the
     * listener why.
     */
    open fun isSupported(): Boolean = true

    abstract fun startSign()

    open fun onDetach() {}
}
