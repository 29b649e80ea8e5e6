// Stand-in for the company's backend servers: one in-process server that answers each action
// from in-memory state, so what one call changes the next call sees. Each area of actions is an
// object holding its routes; `areas` lists them.
package com.cytavel.backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

object Backend {

    class Error(val code: Int, message: String) : Exception(message)

    class Request(val token: String?, val body: JSONObject) {
        val userId: String? get() = Accounts.sessions[token]
        fun requireUser(): String = userId ?: throw Error(103, "登录已失效")
        fun string(key: String): String? = body.getString(key)
        fun int(key: String, default: Int): Int = body.getInteger(key) ?: default
    }

    interface Area {
        val routes: Map<String, (Request) -> Any?>
        fun reset()
    }

    private val areas: List<Area> = listOf(Accounts, StartEvents, Payments, CatHouses, Coins, FeedPosts, Circle, Mine, Publish)
    private val routes: Map<String, (Request) -> Any?> by lazy { areas.fold(emptyMap()) { all, a -> all + a.routes } }

    /** The actions that reached the backend, oldest first. */
    val calls = mutableListOf<Pair<String, JSONObject>>()

    @Synchronized
    fun call(action: String, token: String?, json: String): String {
        val body = JSON.parseObject(json) ?: JSONObject()
        calls.add(action to body)
        val route = routes[action] ?: return error(404, "unknown action $action")
        return try {
            reply(0, null, route(Request(token, body)))
        } catch (e: Error) {
            error(e.code, e.message)
        }
    }

    fun error(code: Int, msg: String?): String = reply(code, msg, null)

    private fun reply(code: Int, msg: String?, data: Any?): String =
        JSON.toJSONString(mapOf("code" to code, "msg" to msg, "data" to data))

    /** Clears every area's state. */
    @Synchronized
    fun reset() {
        calls.clear()
        areas.forEach { it.reset() }
    }
}
