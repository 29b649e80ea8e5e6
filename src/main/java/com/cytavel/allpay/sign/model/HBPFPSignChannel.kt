package com.cytavel.allpay.sign.model

/**
 * The channel of a sign-then-withhold: the agreement's pay channel.
 */
enum class HBPFPSignChannel(val type: String) {
    ALI("ALI"),
    WECHAT_SCORE("WECHAT_SCORE")
}
