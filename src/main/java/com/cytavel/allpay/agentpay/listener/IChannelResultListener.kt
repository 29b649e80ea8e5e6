package com.cytavel.allpay.agentpay.listener

/**
 * The raw status a pay channel answered (for example "SUCCESS" or an Alipay resultStatus).
 */
interface IChannelResultListener {
    fun onChannelResult(status: String?)
}
