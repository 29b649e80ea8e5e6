package com.cytavel.allpay.agentpay.contanst

/**
 * Failures the pay modules report on their own, beside the codes a channel answers.
 */
enum class PayErrorTypes(val errorCode: Int, val errorMsg: String) {
    /** No order to ask the server about. */
    ORDER_QUERY_EMPTY(-1005, "订单信息为空，无法查询支付结果"),

    /** The server reports the order failed. */
    ORDER_PAY_FAILED(-1001, "支付失败"),

    /** The order is still unpaid after the last query. */
    ORDER_QUERY_TIMEOUT(-1006, "未查询到支付结果，请稍后查看订单"),

    /** The sign-in expired while querying. */
    NOT_LOGIN(-1007, "登录已失效，请重新登录")
}
