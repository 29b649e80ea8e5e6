package com.hello.petplayer.net

import android.os.SystemClock
import com.hello.petplayer.LogUtils
import okhttp3.Call
import okhttp3.EventListener
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong

/**
 * Logs how long each video HTTP call took, or why it failed. FACTORY gives each call its own
 * listener, numbered in order.
 */
class HttpEventListener(private val callId: Long) : EventListener() {

    private var callStartMs = 0L

    override fun callStart(call: Call) {
        callStartMs = SystemClock.elapsedRealtime()
    }

    override fun callEnd(call: Call) {
        LogUtils.logDebug("http#$callId 完成 ${SystemClock.elapsedRealtime() - callStartMs}ms")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        LogUtils.logWarn("http#$callId 失败 ${SystemClock.elapsedRealtime() - callStartMs}ms -- ${ioe.message}")
    }

    companion object {
        private val nextCallId = AtomicLong(1)

        @JvmField
        val FACTORY = EventListener.Factory { HttpEventListener(nextCallId.getAndIncrement()) }
    }
}
