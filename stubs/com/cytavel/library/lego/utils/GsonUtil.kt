// Stand-in for the company's lego JSON helper: an object as JSON text (fastjson here).
package com.cytavel.library.lego.utils

import com.alibaba.fastjson.JSON

object GsonUtil {
    @JvmStatic
    fun jsonFromObject(value: Any?): String = JSON.toJSONString(value)
}
