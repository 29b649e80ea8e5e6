package com.cytavel.atlas.application.task.permission

import android.content.Context

import com.cytavel.bundlelibrary.util.ClientIdUtils

import java.util.UUID

/**
 * Makes sure the app has a client id (a new one is made and saved when there is none), then runs
 * the callback.
 */
class InitClientTask(private val context: Context) : Runnable {

    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun run() {
        if (ClientIdUtils.a(context).isEmpty()) {
            ClientIdUtils.save(context, UUID.randomUUID().toString().replace("-", ""))
        }
        callback?.invoke()
    }
}
