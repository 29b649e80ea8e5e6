package com.hello.pet

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper for ms of its clock. */
internal fun idleMain(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Runs the main looper until condition holds (the backend answers on other threads), at most timeoutMs,
 * moving its clock stepMs each round.
 */
internal fun waitFor(timeoutMs: Long = 8000, stepMs: Long = 50, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < end) {
        idleMain(stepMs)
        Thread.sleep(10)
    }
    assertTrue(condition())
}
