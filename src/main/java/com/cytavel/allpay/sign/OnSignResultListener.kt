package com.cytavel.allpay.sign

/**
 * The end of a sign flow started by SignContractManager.
 */
interface OnSignResultListener {
    fun onSignContractSuccess()

    fun onSignContractFailed(errorCode: Int, errorMsg: String)
}
