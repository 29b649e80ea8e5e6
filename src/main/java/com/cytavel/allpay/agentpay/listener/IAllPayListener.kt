package com.cytavel.allpay.agentpay.listener

/**
 * The final result of a payment through a pay module.
 */
interface IAllPayListener {
    fun onSuccess(message: String?)

    fun onFailure(errorCode: Int, errorMsg: String?)
}
