package com.cytavel.allpay.sign.model

/**
 * The sign flows (SignContractBean.signType) and the module each one runs.
 */
enum class HBSignType(val type: String) {
    /** Alipay auto-debit agreement (OpenAuthTask Deduct). */
    SIGN_CHANNEL_ALI("ali_deduct"),

    /** WeChat pay score (WXOpenBusinessView). */
    SIGN_CHANNEL_WECHAT_SCORE("wechat_score"),

    /** WeChat entrust page (WXOpenBusinessWebview). */
    SIGN_CHANNEL_WECHAT_ENTRUST("wechat_entrust"),

    /** Balance auto-debit agreement in the hybrid page. */
    SIGN_CHANNEL_BALANCE("balance"),

    /** Zhima pay-after-use in Alipay. */
    SIGN_ZHI_MA_PAY_AFTER_USE("zhima_pay_after_use"),

    /** Zhima deposit-free freeze (PayTask). */
    PRE_AUTH_FREEZE("pre_auth_freeze")
}
