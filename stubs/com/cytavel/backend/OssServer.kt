// Stand-in for the company's Aliyun OSS storage: a small HTTP server on 127.0.0.1 that keeps the
// objects PUT to it (path style /bucket/key, or a bucket.host Host header) in memory, accepts only
// requests signed with the backend's OSS access key, and answers GETs with the stored bytes.
package com.cytavel.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object OssServer {

    /** Stored objects by "bucket/key". */
    val objects = ConcurrentHashMap<String, ByteArray>()

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            executor = null
            start()
        }
    }

    /** The server's address, started on first use. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private fun key(exchange: HttpExchange): String {
        val path = exchange.requestURI.path.trimStart('/')
        val host = exchange.requestHeaders.getFirst("Host").orEmpty()
        val bucket = host.substringBefore(".127.0.0.1", "")
        return if (bucket.isNotEmpty()) "$bucket/$path" else path
    }

    private fun handle(exchange: HttpExchange) {
        val key = key(exchange)
        when (exchange.requestMethod) {
            "PUT" -> {
                val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
                if (!auth.startsWith("OSS ${Publish.accessKeyId}:")) {
                    exchange.sendResponseHeaders(403, -1)
                    return
                }
                val bytes = exchange.requestBody.readBytes()
                objects[key] = bytes
                val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }
                exchange.responseHeaders.add("ETag", "\"$md5\"")
                exchange.responseHeaders.add("x-oss-request-id", "req-${objects.size}")
                exchange.sendResponseHeaders(200, -1)
            }
            "GET" -> {
                val bytes = objects[key]
                if (bytes == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.write(bytes)
                }
            }
            else -> exchange.sendResponseHeaders(405, -1)
        }
    }
}
