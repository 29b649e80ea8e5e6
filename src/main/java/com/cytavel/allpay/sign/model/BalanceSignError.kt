package com.cytavel.allpay.sign.model

enum class BalanceSignError(val errorCode: Int, val errorMsg: String) {
    TIMEOUT_ERROR(-5001, "未查询到签约结果"),
    NOT_LOGIN(-5002, "登录已失效，请重新登录")
}
