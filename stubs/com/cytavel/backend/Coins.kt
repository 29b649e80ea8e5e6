// Stand-in backend area: users' cat coins.
package com.cytavel.backend

object Coins : Backend.Area {
    val balances = HashMap<String, Int>()

    fun balance(userId: String): Int = balances[userId] ?: 0

    override val routes: Map<String, (Backend.Request) -> Any?> = emptyMap()

    override fun reset() = balances.clear()
}
