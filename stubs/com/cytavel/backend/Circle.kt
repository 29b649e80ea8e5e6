// Stand-in backend area: the pet circle's actions (pet.user.app.feed.*) over the posts, comments,
// likes and follows FeedPosts keeps, plus each user's unread messages and follow-feed new posts.
package com.cytavel.backend

object Circle : Backend.Area {

    /** Unread messages per user: comments, replies and likes others left on the user's posts. */
    val unread = HashMap<String, Int>()
    /** When each user last saw the first page of the follow feed. */
    val followSeenAt = HashMap<String, Long>()

    /** Puts a post in as its author would publish it; pictures and videos are urls. */
    fun addPost(
        userId: String, content: String? = null, pictures: List<String> = emptyList(), videos: List<String> = emptyList(),
        catHouseId: String? = null, catHouseName: String? = null
    ): FeedPosts.Post = FeedPosts.addPost(userId, content, pictures, videos, catHouseId, catHouseName)

    /** Adds a comment (or, with parentId, a reply) as another user would, counting it unread for the author. */
    @Synchronized
    fun addComment(post: FeedPosts.Post, userId: String, content: String, parentId: String? = null, replyUserId: String? = null): FeedPosts.Comment =
        FeedPosts.addComment(post, userId, content, parentId, replyUserId).also { notify(post.userId, userId) }

    /** userId follows otherId. */
    @Synchronized
    fun follow(userId: String, otherId: String) {
        Accounts.user(userId)
        Accounts.user(otherId)
        FeedPosts.follows.getOrPut(userId) { LinkedHashSet() }.add(otherId)
    }

    /** The user has read the unread page. */
    @Synchronized
    fun markRead(userId: String) {
        unread.remove(userId)
    }

    private fun notify(ownerId: String, actorId: String) {
        if (ownerId != actorId) unread[ownerId] = (unread[ownerId] ?: 0) + 1
    }

    private fun post(r: Backend.Request): FeedPosts.Post =
        FeedPosts.posts[r.string("userFeedId")] ?: throw Backend.Error(404, "动态不存在")

    private fun following(userId: String): Set<String> = FeedPosts.follows[userId].orEmpty()

    /** One page, counted from 1, with the paging info the circle's list answers carry. */
    private fun <T> page(list: List<T>, r: Backend.Request, defaultSize: Int, map: (T) -> Any?): Map<String, Any?> {
        val size = r.int("pageSize", defaultSize).coerceAtLeast(1)
        val cur = r.int("curPage", 1).coerceAtLeast(1)
        return mapOf(
            "records" to list.drop((cur - 1) * size).take(size).map(map),
            "curPage" to cur, "pageSize" to size, "pages" to (list.size + size - 1) / size
        )
    }

    private fun comment(post: FeedPosts.Post, c: FeedPosts.Comment, userId: String?): Map<String, Any?> {
        val user = Accounts.users[c.userId]
        return mapOf(
            "id" to c.id, "userFeedId" to post.id, "feedUserId" to post.userId, "commentUserId" to c.userId,
            "userName" to user?.nickname, "avatar" to user?.avatar,
            "replyUserId" to c.replyUserId, "replyUserName" to c.replyUserId?.let { Accounts.users[it]?.nickname },
            "originCommentId" to c.parentId, "content" to c.content, "commentType" to (if (c.parentId == null) 3 else 5),
            "isSelf" to (if (userId == c.userId) 1 else 0), "createTime" to c.createTime
        )
    }

    private fun stars(post: FeedPosts.Post): List<Map<String, Any?>> = post.likes.map {
        val user = Accounts.users[it]
        mapOf("id" to "${post.id}_$it", "userId" to it, "nickName" to user?.nickname, "avatar" to user?.avatar)
    }

    /** A post as a feed record; the three newest comments or replies come first. */
    private fun record(post: FeedPosts.Post, userId: String?): Map<String, Any?> {
        val author = Accounts.users[post.userId]
        return mapOf(
            "id" to post.id, "content" to post.content, "contentType" to (if (post.videos.isNotEmpty()) 2 else 1),
            "nickname" to author?.nickname, "avatar" to author?.avatar, "sendUserId" to post.userId,
            "isSelf" to (if (userId == post.userId) 1 else 0),
            "picture" to post.pictures.map { mapOf("url" to it.url, "width" to it.width, "height" to it.height) },
            "videos" to post.videos.map { mapOf("url" to it) },
            "feedCommentList" to post.comments.reversed().take(3).map { comment(post, it, userId) },
            "feedPreferList" to stars(post),
            "preferCount" to post.likes.size, "commentCount" to post.comments.size.toLong(),
            "isPrefer" to (if (userId in post.likes) 1 else 0),
            "followFlag" to (userId == post.userId || FeedPosts.isFollowing(userId, post.userId)),
            "catHouseId" to post.catHouseId, "catHouseName" to post.catHouseName, "createTime" to post.createTime
        )
    }

    private fun newestFirst(): List<FeedPosts.Post> = FeedPosts.posts.values.reversed()

    private fun followPosts(userId: String): List<FeedPosts.Post> = newestFirst().filter { it.userId in following(userId) }

    /** A user offered for following; status 20 when userId follows them already, else 10. */
    private fun recommend(otherId: String, userId: String): Map<String, Any?> {
        val user = Accounts.user(otherId)
        val posts = FeedPosts.posts.values.filter { it.userId == otherId }
        return mapOf(
            "userId" to otherId, "avatar" to user.avatar, "nickname" to user.nickname,
            "status" to (if (otherId in following(userId)) 20 else 10),
            "dynamicInfo" to "${posts.size}条动态",
            "fans" to FeedPosts.follows.values.count { otherId in it },
            "likes" to posts.sumOf { it.likes.size }
        )
    }

    override val routes: Map<String, (Backend.Request) -> Any?> = mapOf(
        "pet.user.app.feed.list" to { r ->
            val author = r.string("userId")
            val list = newestFirst().filter { author.isNullOrEmpty() || it.userId == author }
            page(list, r, 10) { record(it, r.userId) }
        },
        "pet.user.app.feed.followList" to { r ->
            val user = r.requireUser()
            if (r.int("curPage", 1) <= 1) followSeenAt[user] = System.currentTimeMillis()
            page(followPosts(user), r, 10) { record(it, user) }
        },
        "pet.user.app.feed.prefer" to { r ->
            val user = r.requireUser()
            val post = post(r)
            if (post.likes.add(user)) notify(post.userId, user)
            stars(post)
        },
        "pet.user.app.feed.cancelPrefer" to { r ->
            val user = r.requireUser()
            post(r).let { it.likes.remove(user); stars(it) }
        },
        "pet.user.app.feed.createComment" to { r ->
            val user = r.requireUser()
            val post = post(r)
            val content = r.string("content")?.trim().orEmpty()
            if (content.isEmpty()) throw Backend.Error(400, "评论内容不能为空")
            // a reply names its top-level comment, or else the comment it answers (whose top-level one is taken)
            val replyTo = r.string("replyCommentId")?.takeIf { it.isNotEmpty() }
            val origin = if (r.int("commentType", 3) != 5) null else r.string("originCommentId")?.takeIf { it.isNotEmpty() }
                ?: post.comments.find { it.id == replyTo }?.let { it.parentId ?: it.id }
            if (origin != null && post.comments.none { it.id == origin && it.parentId == null }) {
                throw Backend.Error(404, "评论不存在")
            }
            val replyUser = if (origin != null) r.string("replyUserId") else null
            val created = FeedPosts.addComment(post, user, content, origin, replyUser)
            notify(post.userId, user)
            if (replyUser != null && replyUser != post.userId) notify(replyUser, user)
            listOf(comment(post, created, user))
        },
        "pet.user.app.feed.cancelComment" to { r ->
            val user = r.requireUser()
            val post = post(r)
            val target = post.comments.find { it.id == r.string("commentId") } ?: throw Backend.Error(404, "评论不存在")
            if (target.userId != user) throw Backend.Error(403, "只能删除自己的评论")
            post.comments.removeAll { it === target || it.parentId == target.id }
            null
        },
        "pet.user.app.feed.delete" to { r ->
            val user = r.requireUser()
            val post = post(r)
            if (post.userId != user) throw Backend.Error(403, "只能删除自己的动态")
            FeedPosts.posts.remove(post.id)
            null
        },
        "pet.user.app.feed.commentPage" to { r ->
            val post = post(r)
            page(post.comments.filter { it.parentId == null }.reversed(), r, 10) { c ->
                val replies = post.comments.filter { it.parentId == c.id }
                comment(post, c, r.userId) + mapOf(
                    "commentReplyList" to replies.take(1).map { comment(post, it, r.userId) },
                    "commentReplyCount" to replies.size
                )
            }
        },
        "pet.user.app.feed.commentReplyPage" to { r ->
            val post = post(r)
            val origin = r.string("originCommentId")
            page(post.comments.filter { it.parentId != null && it.parentId == origin }, r, 10) { comment(post, it, r.userId) }
        },
        "pet.user.app.feed.follow" to { r ->
            val user = r.requireUser()
            val other = r.string("followUserId").orEmpty()
            if (other.isEmpty() || other == user) throw Backend.Error(400, "不能关注该用户")
            if (r.int("type", 1) == 1) follow(user, other) else FeedPosts.follows[user]?.remove(other)
            null
        },
        "pet.user.app.feed.recommendList" to { r ->
            val user = r.requireUser()
            val authors = FeedPosts.posts.values.map { it.userId }.distinct().filter { it != user }
            val offered = if (r.int("type", 0) == 0) authors.filter { it !in following(user) } else authors
            mapOf("records" to offered.map { recommend(it, user) })
        },
        "pet.user.app.feed.unreadNum" to { r ->
            val user = r.requireUser()
            val followed = following(user)
            val seen = followSeenAt[user] ?: 0L
            mapOf(
                "unReadNum" to (unread[user] ?: 0),
                "followRedNum" to followPosts(user).count { it.createTime > seen },
                "defaultFollowFlag" to (followed.isNotEmpty() && FeedPosts.posts.values.none { it.userId in followed })
            )
        },
        "pet.user.app.feed.relationInfo" to { r ->
            val user = r.string("userId")?.takeIf { it.isNotEmpty() } ?: r.requireUser()
            mapOf("followerNumber" to following(user).size)
        }
    )

    override fun reset() {
        unread.clear()
        followSeenAt.clear()
    }
}
