package com.cytavel.allpay.sign.model

enum class SignCommonError(val errorCode: Int, val errorMsg: String) {
    UNKNOWN_ERROR(-2999, "签约失败")
}
