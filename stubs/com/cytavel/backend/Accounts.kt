// Stand-in backend area: users and their sign-in sessions.
package com.cytavel.backend

import java.util.UUID

object Accounts : Backend.Area {

    class User(val id: String, var nickname: String, var phone: String) {
        var avatar: String? = null
        var introduction: String? = null
    }

    val users = LinkedHashMap<String, User>()
    val sessions = HashMap<String?, String>()

    fun user(id: String): User = users.getOrPut(id) { User(id, "用户$id", "1380000" + id.takeLast(4).padStart(4, '0')) }

    /** Signs the user in and answers the session token. */
    @Synchronized
    fun login(userId: String): String {
        user(userId)
        val token = UUID.randomUUID().toString()
        sessions[token] = userId
        return token
    }

    @Synchronized
    fun logout(token: String?) {
        sessions.remove(token)
    }

    override val routes: Map<String, (Backend.Request) -> Any?> = emptyMap()

    override fun reset() {
        users.clear()
        sessions.clear()
    }
}
