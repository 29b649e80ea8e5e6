package com.pet.virtual.main

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper for ms of its clock. */
internal fun idleMain(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main looper until condition holds (the backend answers on other threads), at most 8 s. */
internal fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 8000
    while (!condition() && System.currentTimeMillis() < end) {
        idleMain(50)
        Thread.sleep(10)
    }
    assertTrue(condition())
}
