package com.pet.business.utils

/**
 * Whether views trace their exposures.
 */
object ViewTraceConfig {

    @Volatile
    var enabled = true
        private set

    @JvmStatic
    fun setTraceEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
