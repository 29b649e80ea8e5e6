package com.pet.circle.main.utils

import java.util.concurrent.Executors

private val backgroundExecutor = Executors.newCachedThreadPool()

/** Runs the block on a background thread. */
fun runInBackground(block: () -> Unit) {
    backgroundExecutor.execute(block)
}
