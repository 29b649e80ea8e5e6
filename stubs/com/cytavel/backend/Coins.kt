// Stand-in backend area: users' cat coins, feeding a cat house with them, the feed/recharge config
// and cat houses waiting for support. The feeder device is a plain stand-in: a feeding only records
// its order (dispensed at once, or queued while the house's feeder is busy).
package com.cytavel.backend

object Coins : Backend.Area {
    val balances = HashMap<String, Int>()

    class FeedOrder(val id: String, val userId: String, val houseId: String, val grams: Int, val coins: Int, val status: Int)

    /** The feeding orders sent to the feeders, oldest first. */
    val feedOrders = mutableListOf<FeedOrder>()

    /** Houses whose feeder is busy: a feeding there is queued (status 2) instead of dispensed (4). */
    val busyFeeders = HashSet<String>()

    class SupportApply(val id: String, val houseName: String, val coinNum: Int, val fee: String, val text: String)

    /** Cat houses waiting for support, the first one offered first. */
    val supportApplies = mutableListOf<SupportApply>()

    /** Config groups: "1" share reward, "2" recharge products, "3" feed price and grams. */
    val config = HashMap<String, List<Map<String, Any>>>()

    fun balance(userId: String): Int = balances[userId] ?: 0

    private fun feedConfig(key: String): Int =
        config["3"]?.firstOrNull { it["configKey"] == key }?.get("configValue").toString().toInt()

    private fun feed(r: Backend.Request): Map<String, Any> {
        val user = r.requireUser()
        val house = CatHouses.houses[r.string("id")] ?: throw Backend.Error(404, "猫屋不存在")
        val coins = feedConfig("config_feed")
        if (balance(user) < coins) throw Backend.Error(4002, "爱心币不足")
        balances[user] = balance(user) - coins
        val grams = r.int("feedQuantity", feedConfig("config_feed_count"))
        val order = FeedOrder("f${feedOrders.size + 1}", user, house.id, grams, coins, if (house.id in busyFeeders) 2 else 4)
        feedOrders.add(order)
        house.feeders.add(user)
        house.todayFeedCount += grams
        return mapOf("status" to order.status, "recordId" to order.id)
    }

    override val routes: Map<String, (Backend.Request) -> Any?> = mapOf(
        "pet.user.app.coinInfo" to { r -> mapOf("general" to balance(r.requireUser())) },
        "pet.user.app.feedContent" to { r ->
            val user = r.requireUser()
            val grams = feedOrders.filter { it.userId == user }.sumOf { it.grams }
            mapOf("todayFeedQuantity" to grams, "baseQuantity" to feedConfig("config_feed_count"),
                "content" to "已投喂${grams}g", "leftFeedMoney" to balance(user))
        },
        "pet.user.app.feedCatFood" to ::feed,
        "pet.user.app.backendConfig" to { r ->
            r.body.getJSONArray("configType")?.toJavaList(String::class.java).orEmpty()
                .filter { it in config }.associateWith { config[it] }
        },
        "pet.house.app.waitSupport" to { r ->
            r.requireUser()
            supportApplies.firstOrNull()?.let {
                mapOf("applyOrderDTO" to mapOf("id" to it.id, "name" to it.houseName),
                    "coinNum" to it.coinNum, "fee" to it.fee, "text" to it.text)
            }
        }
    )

    override fun reset() {
        balances.clear()
        feedOrders.clear()
        busyFeeders.clear()
        supportApplies.clear()
        config.clear()
        config["1"] = listOf(mapOf("configKey" to "invitedFeedFirst", "configValue" to "5"))
        config["2"] = listOf(
            mapOf("configKey" to "p60", "configValue" to mapOf("coinNum" to 60, "chargeAmount" to "6")),
            mapOf("configKey" to "p300", "configValue" to mapOf("coinNum" to 300, "chargeAmount" to "30"))
        )
        config["3"] = listOf(mapOf("configKey" to "config_feed", "configValue" to 10), mapOf("configKey" to "config_feed_count", "configValue" to 10))
    }

    init {
        reset()
    }
}
