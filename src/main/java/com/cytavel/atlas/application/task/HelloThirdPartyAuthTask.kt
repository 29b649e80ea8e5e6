package com.cytavel.atlas.application.task

import app.cytavel.executor.DispatcherExecutor
import com.cytavel.android.component.logger.core.HiLogger

import java.util.concurrent.ExecutorService

/**
 * Prepares the third-party sign-ins. None of the third-party auth SDKs is part of this module, so
 * there is nothing to prepare; the task only logs that it ran.
 */
class HelloThirdPartyAuthTask : Runnable {

    /**
     * The executor the task runs on.
     */
    fun runOn(): ExecutorService = DispatcherExecutor.b()

    override fun run() {
        HiLogger.log("HelloThirdPartyAuthTask: no third-party auth SDK to prepare")
    }
}
