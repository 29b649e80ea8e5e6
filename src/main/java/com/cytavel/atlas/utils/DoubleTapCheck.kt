package com.cytavel.atlas.utils

/**
 * Lets one action through per interval: canClick answers false for a repeat within intervalMs.
 */
class DoubleTapCheck(private val intervalMs: Long = 500) {
    private var last = 0L

    fun canClick(): Boolean {
        val now = System.currentTimeMillis()
        if (last != 0L && now - last < intervalMs) return false
        last = now
        return true
    }
}
