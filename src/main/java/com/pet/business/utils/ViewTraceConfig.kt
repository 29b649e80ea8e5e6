package com.pet.business.utils

/**
 * Whether views trace their exposures.
 */
object ViewTraceConfig {

    @Volatile
    var enabled = true
        private set

    @JvmStatic
    fun d(enabled: Boolean) {
        this.enabled = enabled
    }
}
