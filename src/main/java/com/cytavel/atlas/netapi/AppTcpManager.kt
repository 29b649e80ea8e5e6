package com.cytavel.atlas.netapi

import android.content.Context

import com.cytavel.bundlelibrary.util.ClientIdUtils

/**
 * The app's long connection (TCP). There is no long-connection server here, so opening the socket
 * only notes the client id it would log in with.
 */
object AppTcpManager {

    @Volatile
    var clientId: String? = null
        private set

    @JvmStatic
    fun initSocket(context: Context) {
        clientId = ClientIdUtils.a(context)
    }
}
