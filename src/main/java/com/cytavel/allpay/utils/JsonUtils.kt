package com.cytavel.allpay.utils

import com.alibaba.fastjson.JSON

/**
 * JSON text of an object; empty for null.
 */
object JsonUtils {
    @JvmStatic
    fun toJson(any: Any?): String = if (any == null) "" else JSON.toJSONString(any)
}
