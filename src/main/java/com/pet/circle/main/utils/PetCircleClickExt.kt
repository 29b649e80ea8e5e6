/*
 * Gives views a tap handler that drops repeated taps. Each public extension installs the same
 * debounced listener, and all of them share one table of last accepted tap times, keyed by view.
 */
package com.pet.circle.main.utils

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/** A second tap on the same view within this many milliseconds is dropped. */
private const val CLICK_INTERVAL = 500L
/**
 * Weak keys let a view's entry disappear once the view itself is gone.
 */
private val lastClickTimes = WeakHashMap<View, Long>()

private fun <T : View> T.debounceClick(action: (T) -> Unit) {
    setOnClickListener {
        // elapsedRealtime is not affected by changes to the wall clock, so changing the clock
        // can't block taps or let extra ones through.
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTimes[this]
        // Example: of taps at 1000 and 1400 ms, only the first runs, and a tap at 1500 ms runs
        // because it is 500 ms after the last accepted tap. Dropped taps don't move the timestamp.
        if (last == null || now - last >= CLICK_INTERVAL) {
            lastClickTimes[this] = now
            action(this)
        }
    }
}

/**
 * Every name below is an alias of debounceClick; calling any of them replaces the view's earlier
 * click listener.
 */
fun <T : View> T.clickWithTrigger(action: (T) -> Unit) = debounceClick(action)

fun <T : View> T.onSingleClick(action: (T) -> Unit) = debounceClick(action)

fun <T : View> T.setDebounceClick(action: (T) -> Unit) = debounceClick(action)

fun <T : View> T.setDebouncedClickListener(action: (T) -> Unit) = debounceClick(action)

fun <T : View> T.setOnSingleClickListener(action: (T) -> Unit) = debounceClick(action)

fun <T : View> T.setSafeClickListener(action: (T) -> Unit) = debounceClick(action)

fun <T : View> T.setThrottleClickListener(action: (T) -> Unit) = debounceClick(action)

fun <T : View> T.setDelayClickListener(action: (T) -> Unit) = debounceClick(action)

fun <T : View> T.clickWithDebounce(action: (T) -> Unit) = debounceClick(action)
