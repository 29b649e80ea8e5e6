package com.cytavel.allpay.net

import com.cytavel.networking.http.core.NetClient

/**
 * The pay component's client of the pay backend.
 */
object HelloAllPayNetClient : NetClient() {
    fun <T> service(service: Class<T>): T = create(service)
}
