// Stand-in for the company's ads library view extensions: a click listener that ignores repeats
// within `time` milliseconds, show/hide helpers and a dp conversion.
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

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

@JvmName("goneView")
fun gone(view: View?) = view.gone()

@JvmName("visibleView")
fun visible(view: View?) = view.visible()

/** dp to px on the system display density. */
fun getDp2px(dp: Int): Int = com.cytavel.ads.utils.DpUtils.dp2px(dp.toFloat())
