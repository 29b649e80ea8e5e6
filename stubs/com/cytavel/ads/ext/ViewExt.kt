// Stand-in for the company's ads library view extensions: a click listener that ignores repeats
// within `time` milliseconds.
package com.cytavel.ads.ext

import android.os.SystemClock
import android.view.View

fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= time || last == 0L) {
            last = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
