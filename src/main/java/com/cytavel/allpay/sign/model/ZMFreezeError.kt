package com.cytavel.allpay.sign.model

enum class ZMFreezeError(val errorCode: Int, val errorMsg: String) {
    USER_CANCEL(-3001, "已取消授权"),
    ORDER_FAILED_ERROR(-3002, "授权失败"),
    ORDER_CLOSE_ERROR(-3003, "授权订单已关闭"),
    TIMEOUT_ERROR(-3004, "未查询到授权结果"),
    NOT_LOGIN(-3005, "登录已失效，请重新登录"),
    UNKNOWN_ERROR(-3999, "授权失败")
}
