// Stand-in for the company's APM (performance monitoring): page load times and custom logs are logged only.
package com.cytavel.apm.matrix

import android.util.Log

object HuskyAPM {
    @JvmStatic
    fun pageLoadStartTime(page: Any) = Log.d("HuskyAPM", "load start ${page.javaClass.simpleName}")

    @JvmStatic
    fun saveCustomLog(key: String, info: Map<String, String?>) = Log.d("HuskyAPM", "$key $info")

    @JvmStatic
    fun pageLoadFinishTime(page: Any) = Log.d("HuskyAPM", "load finish ${page.javaClass.simpleName}")
}
