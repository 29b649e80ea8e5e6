package com.hello.pet.livefeed.utils

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores further taps for [interval] ms after one is handled, so a quick
 * double tap runs the action once.
 */
fun View.setOnSingleClickListener(interval: Long = 500L, onClick: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= interval) {
            lastClickTime = now
            onClick(view)
        }
    }
}
