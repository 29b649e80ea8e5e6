// Stand-in backend area: the user center's actions (pet.user.app.*): user info, profile edits, relation
// statistics and status, follows (the same FeedPosts.follows the circle's follow route changes),
// blocks, follow / fans / recommend lists (with the viewer's relation to each user), fans new since
// the last report, adoption progress, notice config, care records and cat-house subscriptions
// (CatHouses' subscribers).
package com.cytavel.backend

object Mine : Backend.Area {

    class CareRecord(val type: Int, val catHouseId: Long, val content: String, val feedQuantity: Int?, val supportDays: Float?, val date: Long)

    /** Who each user blocks: user -> blocked users. */
    val blocks = HashMap<String, LinkedHashSet<String>>()
    /** Each user's fans at the user's last report of seen fans; later fans count as new. */
    val seenFans = HashMap<String, Set<String>>()
    /** Users with an adoption under way, and who reminded them to adopt. */
    val adopting = HashSet<String>()
    val adoptReminders = HashMap<String, Int>()
    val noticeConfigs = HashMap<String, MutableMap<String, Int>>()
    val careRecords = HashMap<String, MutableList<CareRecord>>()
    /** When each user registered. */
    val registered = HashMap<String, Long>()

    private const val DAY = 24L * 3600 * 1000

    /** userId follows otherId, as the follow button does. */
    @Synchronized
    fun follow(userId: String, otherId: String) {
        Accounts.user(userId)
        Accounts.user(otherId)
        if (otherId in blocks[userId].orEmpty() || userId in blocks[otherId].orEmpty()) throw Backend.Error(403, "无法关注该用户")
        FeedPosts.follows.getOrPut(userId) { LinkedHashSet() }.add(otherId)
    }

    @Synchronized
    fun unfollow(userId: String, otherId: String) {
        FeedPosts.follows[userId]?.remove(otherId)
    }

    /** userId blocks otherId: neither follows the other any more. */
    @Synchronized
    fun block(userId: String, otherId: String) {
        blocks.getOrPut(userId) { LinkedHashSet() }.add(otherId)
        unfollow(userId, otherId)
        unfollow(otherId, userId)
    }

    fun addCareRecord(userId: String, record: CareRecord) {
        careRecords.getOrPut(userId) { ArrayList() }.add(record)
    }

    private fun following(userId: String): Set<String> = FeedPosts.follows[userId].orEmpty()

    private fun fans(userId: String): List<String> = FeedPosts.follows.filter { userId in it.value }.keys.toList()

    /** 50 blocked by userId, 30 mutual, 20 followed, 40 a fan, 10 none. */
    fun relation(userId: String?, otherId: String): Int {
        if (userId == null) return 10
        val follows = otherId in following(userId)
        val fan = userId in following(otherId)
        return when {
            otherId in blocks[userId].orEmpty() -> 50
            follows && fan -> 30
            follows -> 20
            fan -> 40
            else -> 10
        }
    }

    private fun userInfo(userId: String, viewer: String?): Map<String, Any?> {
        val user = Accounts.user(userId)
        val since = registered.getOrPut(userId) { System.currentTimeMillis() }
        val houses = CatHouses.houses.values.filter { userId in it.subscribers }
        val fed = Coins.feedOrders.filter { it.userId == userId }
        return mapOf(
            "id" to userId, "nickname" to user.nickname, "avatar" to user.avatar, "description" to user.introduction,
            "registerTime" to since.toString(), "days" to ((System.currentTimeMillis() - since) / DAY + 1).toInt(),
            "totalCoin" to Coins.balance(userId).toString(), "catCoin" to Coins.balance(userId),
            "todayFeedNum" to fed.sumOf { it.grams }, "todayFeedCatNum" to fed.map { it.houseId }.distinct().size,
            "supportCatHouseNum" to houses.size, "relationStatus" to relation(viewer, userId),
            "remindFlag" to ((adoptReminders[userId] ?: 0) > 0), "noticeConfig" to noticeConfigs[userId]
        )
    }

    private fun item(userId: String, viewer: String?): Map<String, Any?> {
        val user = Accounts.user(userId)
        return mapOf("itemType" to 0, "userId" to userId, "nickname" to user.nickname, "avatar" to user.avatar, "official" to false,
            "relationStatus" to relation(viewer, userId))
    }

    /** One page, counted from 1, with the page info the lists carry. */
    private fun <T> page(list: List<T>, r: Backend.Request, map: (T) -> Any?): Map<String, Any?> {
        val size = r.int("pageSize", 10).coerceAtLeast(1)
        val cur = r.int("curPage", 1).coerceAtLeast(1)
        return mapOf(
            "records" to list.drop((cur - 1) * size).take(size).map(map),
            "page" to mapOf("curPage" to cur, "pageSize" to size, "pages" to (list.size + size - 1) / size)
        )
    }

    private fun target(r: Backend.Request, key: String): String =
        r.string(key)?.takeIf { it.isNotEmpty() } ?: throw Backend.Error(400, "缺少$key")

    override val routes: Map<String, (Backend.Request) -> Any?> = mapOf(
        "pet.user.app.userInfo" to { r -> userInfo(r.requireUser(), null) },
        "pet.user.app.clientUserInfo" to { r -> userInfo(target(r, "userId"), r.userId) },
        "pet.user.app.relationshipStatistics" to { r ->
            val user = target(r, "userId")
            mapOf(
                "followerNumber" to following(user).size, "fansNumber" to fans(user).size,
                "newFansNumber" to (if (r.int("type", 1) == 1 && user == r.userId) fans(user).count { it !in seenFans[user].orEmpty() } else 0)
            )
        },
        "pet.user.app.generalReport" to { r -> r.requireUser().let { seenFans[it] = fans(it).toSet() }; null },
        "pet.user.app.preferNumber" to { r ->
            val posts = FeedPosts.posts.values.filter { it.userId == target(r, "userId") }
            mapOf("preferNumber" to posts.sumOf { it.likes.size }, "userFeedCount" to posts.size)
        },
        "pet.user.app.relationshipStatus" to { r -> mapOf("code" to relation(r.requireUser(), target(r, "targetUserId"))) },
        "pet.user.app.followUser" to { r ->
            val user = r.requireUser()
            val other = target(r, "followeeUserId")
            if (other == user) throw Backend.Error(400, "不能关注自己")
            if (r.int("type", 1) == 1) follow(user, other) else unfollow(user, other)
            null
        },
        "pet.user.app.blockUser" to { r ->
            val user = r.requireUser()
            val other = target(r, "shieldUserId")
            if (other == user) throw Backend.Error(400, "不能屏蔽自己")
            if (r.int("type", 1) == 1) block(user, other) else blocks[user]?.remove(other)
            null
        },
        "pet.user.app.followList" to { r -> page(following(target(r, "userId")).toList(), r) { item(it, r.userId) } },
        "pet.user.app.fansList" to { r -> page(fans(target(r, "userId")), r) { item(it, r.userId) } },
        "pet.user.app.recommendList" to { r ->
            val user = target(r, "userId")
            val others = Accounts.users.keys.filter { it != user && it !in following(user) && it !in blocks[user].orEmpty() }
            page(others, r) { item(it, r.userId) }
        },
        "pet.user.app.adoptProgress" to { r -> mapOf("currentAdopt" to (if (target(r, "userId") in adopting) emptyMap<String, Any>() else null)) },
        "pet.user.app.remindAdopt" to { r ->
            val other = r.string("userId") ?: r.requireUser()
            adoptReminders[other] = (adoptReminders[other] ?: 0) + 1
            null
        },
        "pet.user.app.setNoticeConfig" to { r ->
            val config = noticeConfigs.getOrPut(r.requireUser()) { mutableMapOf("addFans" to 1, "addComment" to 1, "addPrefer" to 1, "addUserFeed" to 1) }
            listOf("addFans", "addComment", "addPrefer", "addUserFeed").forEach { key -> r.body.getInteger(key)?.let { config[key] = it } }
            null
        },
        "pet.user.app.getCareRecords" to { r ->
            val byDay = careRecords[target(r, "userId")].orEmpty().sortedByDescending { it.date }.groupBy { it.date / DAY }
            page(byDay.values.toList(), r) { day ->
                mapOf("date" to day.first().date, "recordList" to day.map {
                    mapOf("type" to it.type, "catHouseId" to it.catHouseId, "content" to it.content,
                        "feedQuantity" to it.feedQuantity, "supportDays" to it.supportDays, "transferCatHouseFlag" to true)
                })
            }
        },
        "pet.user.app.catSubscribeList" to { r ->
            val user = target(r, "userId")
            page(CatHouses.houses.values.filter { user in it.subscribers }, r) {
                mapOf("itemType" to 0, "catHouseId" to it.id, "catHouseName" to it.name)
            }
        },
        "pet.user.app.updateProfile" to { r ->
            val user = Accounts.user(r.requireUser())
            val nickname = r.string("nickname")?.trim().orEmpty()
            if (nickname.isEmpty()) throw Backend.Error(400, "昵称不能为空")
            user.nickname = nickname
            user.avatar = r.string("avatar") ?: user.avatar
            user.introduction = r.string("description")
            null
        },
        "pet.user.app.subscribeCatHouse" to { r -> CatHouses.house(target(r, "cathouseid")).subscribers.add(r.requireUser()) }
    )

    override fun reset() {
        blocks.clear()
        seenFans.clear()
        adopting.clear()
        adoptReminders.clear()
        noticeConfigs.clear()
        careRecords.clear()
        registered.clear()
    }
}
