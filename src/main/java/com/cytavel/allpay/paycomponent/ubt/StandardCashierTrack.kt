package com.cytavel.allpay.paycomponent.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent

/**
 * The cashier's behaviour tracking events.
 */
object StandardCashierTrack {
    private const val EVENT_RESULT_INQUIRE = "cashier_result_inquire_time"

    /**
     * How a result query ended: the action asked, the channel, how many retries were used,
     * "True"/"False" for its success and how long it took in milliseconds.
     */
    fun trackResultInquireTime(action: String, channel: String, queryCount: Int, success: String, duration: String) {
        val event = BasePointUbtEvent(EVENT_RESULT_INQUIRE, "cashier")
        event.putString("action", action)
        event.putString("channel", channel)
        event.putInt("queryCount", queryCount)
        event.putString("success", success)
        event.putString("duration", duration)
        HiUBT.getInstance().track(event)
    }
}
