package com.cytavel.allpay.sign.model

enum class HBSignErrorType(val errorCode: Int, val errorMsg: String) {
    NOT_SUPPORT(-2001, "当前环境不支持该签约方式"),
    UNKNOWN_ERROR(-2999, "签约失败")
}
