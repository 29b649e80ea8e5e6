package com.cytavel.atlas

import com.cytavel.bundlelibrary.ubt.UbtUtil

/**
 * 启动时间上报
 */
object UpRecordU {

    /**
     * The time the launcher came up, epoch milliseconds.
     */
    @JvmField
    var launchTime: Long = 0L

    /**
     * Reports the recorded launch time.
     */
    @JvmStatic
    fun reportLaunchTime() {
        val hashMap = HashMap<String, String>()
        hashMap["time"] = launchTime.toString()
        UbtUtil.addPlatformCustomEvent("App.startupTime", hashMap)
    }
}
