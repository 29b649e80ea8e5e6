/*
 * Failure codes and messages for opening pay-after-use, from -4001 to -4005, with -4999 for
 * anything unknown.
 */
package com.cytavel.allpay.sign.model

enum class ZMPayAfterUseError(val errorCode: Int, val errorMsg: String) {
    USER_CANCEL(-4001, "已取消开通先用后付"),
    ORDER_FAILED_ERROR(-4002, "开通先用后付失败"),
    ORDER_CLOSE_ERROR(-4003, "先用后付订单已关闭"),
    TIMEOUT_ERROR(-4004, "未查询到先用后付开通结果"),
    NOT_LOGIN(-4005, "登录已失效，请重新登录"),
    UNKNOWN_ERROR(-4999, "开通先用后付失败")
}
