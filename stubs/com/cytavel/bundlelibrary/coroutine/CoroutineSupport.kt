// Stand-in for the company's coroutine helper: a main-thread scope whose children fail alone,
// cancelled with its owner.
package com.cytavel.bundlelibrary.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class CoroutineSupport : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /** Cancels every call started in this scope. */
    fun cancel() = coroutineContext.cancel()
}
