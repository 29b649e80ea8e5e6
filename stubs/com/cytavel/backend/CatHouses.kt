// Stand-in backend area: cat houses with their live streams, viewers, subscribers, audio switch and chat, and
// the live feed's block lists built from them (the recommend list goes on with FeedPosts' post blocks).
package com.cytavel.backend

object CatHouses : Backend.Area {

    class Message(val id: String, val userId: String, val nickname: String, val content: String, val imgPath: String, val type: Int)

    class House(val id: String, var name: String) {
        var cover = ""
        val streams = mutableListOf<String>()
        var online = 0
        var maintenance = false
        var plateEmpty = false
        var stockFoods = false
        var muted = false
        var todayFeedCount = 0
        var todayShowCount = 0
        val feeders = LinkedHashSet<String>()
        val subscribers = LinkedHashSet<String>()
        val messages = mutableListOf<Message>()
        val watchedBy = mutableListOf<String>()
    }

    val houses = LinkedHashMap<String, House>()
    val closedStreams = mutableListOf<String>()
    private var messageSeq = 0L

    fun house(id: String, name: String = "猫屋$id"): House = houses.getOrPut(id) { House(id, name) }

    /** Adds a chat line as the backend's chat service would; ids sort in sending order. */
    @Synchronized
    fun addMessage(house: House, userId: String, content: String, imgPath: String = "", type: Int = 1): Message {
        val nickname = Accounts.users[userId]?.nickname ?: userId
        return Message((++messageSeq).toString().padStart(12, '0'), userId, nickname, content, imgPath, type).also { house.messages.add(it) }
    }

    private fun house(request: Backend.Request): House =
        houses[request.string("catHouseId")] ?: throw Backend.Error(404, "猫屋不存在")

    private fun message(m: Message) = mapOf(
        "id" to m.id, "userId" to m.userId, "nickname" to m.nickname,
        "message" to m.content, "imgUrl" to m.imgPath, "type" to m.type
    )

    private fun streamLink(house: House, index: Int): String =
        if (house.streams.isEmpty()) "" else house.streams[(index - 1).mod(house.streams.size)]

    private fun block(house: House, userId: String?) = mapOf(
        "catHouseId" to house.id, "businessId" to house.id, "catHouseName" to house.name, "type" to 1,
        "streamIndex" to 1, "streamLink" to streamLink(house, 1), "onlineNum" to house.online,
        "subscribeNum" to house.subscribers.size, "subscribeFlag" to (userId in house.subscribers),
        "isOperationShow" to (if (house.maintenance) 1 else 0),
        "avatarList" to house.subscribers.take(4).map { Accounts.users[it]?.avatar.orEmpty() },
        "messageList" to house.messages.takeLast(20).map(::message)
    )

    private fun detail(house: House, userId: String?) = mapOf(
        "onlineUser" to house.online, "subscribeCount" to house.subscribers.size,
        "isSubscribe" to (userId in house.subscribers), "isOperationShow" to (if (house.maintenance) 1 else 0),
        "isPromptEmptyPlate" to house.plateEmpty, "coverImage" to house.cover,
        "todayFeedCount" to house.todayFeedCount, "todayShowCount" to house.todayShowCount,
        "todayFeedUserCount" to house.feeders.size,
        "tempMsgList" to house.messages.takeLast(20).map(::message),
        "liteInfo" to mapOf(
            "isSubscribe" to (userId in house.subscribers), "isMuted" to house.muted,
            "stockFoodsFlag" to (if (house.stockFoods) 1 else 0),
            "userSubsCount" to houses.values.count { userId != null && userId in it.subscribers },
            "feedCatHouseNumber" to houses.values.count { userId != null && userId in it.feeders },
            "catCoin" to (userId?.let { Coins.balance(it) } ?: 0)
        )
    )

    private fun <T> page(list: List<T>, request: Backend.Request): List<T> {
        val size = request.int("pageSize", 10)
        return list.drop((request.int("curPage", 1) - 1) * size).take(size)
    }

    override val routes: Map<String, (Backend.Request) -> Any?> = mapOf(
        "pet.house.app.blockList" to { r -> page(houses.values.map { block(it, r.userId) } + FeedPosts.blocks(r.userId), r) },
        "pet.house.app.subscribeBlockList" to { r ->
            val user = r.requireUser()
            page(houses.values.filter { user in it.subscribers }, r).map { block(it, user) }
        },
        "pet.house.app.detail" to { r -> detail(house(r), r.userId) },
        "pet.house.app.streamLink" to { r -> streamLink(house(r), r.int("streamIndex", 1)) },
        "pet.house.app.messageList" to { r ->
            val before = r.string("msgId")
            val older = house(r).messages.filter { before == null || it.id < before }
            mapOf("msgList" to older.takeLast(r.int("pageSize", 20)).map(::message))
        },
        "pet.house.app.sendMessage" to { r ->
            val user = r.requireUser()
            addMessage(house(r), user, r.string("message").orEmpty(), r.string("imgPath").orEmpty(), r.int("type", 1)).id
        },
        "pet.house.app.subscribe" to { r -> house(r).let { it.subscribers.add(r.requireUser()); if (r.userId in it.subscribers) 1 else 0 } },
        "pet.house.app.audioMute" to { r -> house(r).let { it.muted = r.body.getBooleanValue("muted"); it.muted } },
        "pet.house.app.reportWatched" to { r -> house(r).watchedBy.add(r.userId.orEmpty()) },
        "pet.house.app.closeUnExposure" to { r ->
            val ids = r.body.getJSONArray("catHouseIds")?.toJavaList(String::class.java).orEmpty()
            closedStreams.addAll(ids)
        }
    )

    override fun reset() {
        houses.clear()
        closedStreams.clear()
        messageSeq = 0
    }
}
