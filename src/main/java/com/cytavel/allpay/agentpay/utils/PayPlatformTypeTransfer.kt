package com.cytavel.allpay.agentpay.utils

import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum

/**
 * Maps a cashier channel code to the bank-app pay platform's type; empty for a channel no bank
 * platform serves.
 */
object PayPlatformTypeTransfer {

    @JvmStatic
    fun toPlatformType(channel: String?): String = when (channel) {
        PayTypeEnum.CCB_BANK_PAY.channelCode -> "CCB_PAY"
        PayTypeEnum.ABC_BANK_PAY.channelCode -> "ABC_PAY"
        PayTypeEnum.CUQ_PAY.channelCode -> "CUQ_PAY"
        PayTypeEnum.CMB_PAY.channelCode -> "CMB_PAY"
        else -> ""
    }
}
