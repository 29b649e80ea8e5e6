// Stand-in for the host's action queue: a module that updates its configuration asynchronously.
package com.cytavel.actionqueue.inter

import android.content.Context

interface IActionUpdateConfiguration {
    fun asyncUpdateConfiguration(context: Context)
}
