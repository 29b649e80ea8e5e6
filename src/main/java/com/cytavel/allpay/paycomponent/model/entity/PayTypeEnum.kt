package com.cytavel.allpay.paycomponent.model.entity

/**
 * The cashier's pay channels and their channel codes (ComponentData.channel).
 */
enum class PayTypeEnum(val channelCode: String) {
    WECHAT_PAY("1"),
    ALI_NO_PWD_PAY("3"),
    ALL_BALANCE_PAY("10"),
    CCB_BANK_PAY("21"),
    ABC_BANK_PAY("22"),
    CUQ_PAY("23"),
    CMB_PAY("24")
}
