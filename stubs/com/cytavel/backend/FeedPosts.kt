// Stand-in backend area: users' posts with pictures or videos, their likes, comments and replies,
// shares, and follows between users; the posts also render as the live feed's post blocks.
package com.cytavel.backend

object FeedPosts : Backend.Area {

    class CatLabel(val catLabelId: String, val name: String, val avatar: String = "")

    class Picture(val url: String) {
        val catLabels = mutableListOf<CatLabel>()
        /** Pixel sizes as the publisher sent them (as text), if any. */
        var width: String? = null
        var height: String? = null
    }

    class Comment(
        val id: String, val feedId: String, val userId: String, val content: String,
        val parentId: String?, val replyUserId: String?, val createTime: Long
    )

    class Post(val id: String, val userId: String) {
        var content: String? = null
        val pictures = mutableListOf<Picture>()
        val videos = mutableListOf<String>()
        var catHouseId: String? = null
        var catHouseName: String? = null
        var createTime = System.currentTimeMillis()
        val likes = LinkedHashSet<String>()
        val comments = mutableListOf<Comment>()
        var shareCount = 0L
    }

    val posts = LinkedHashMap<String, Post>()
    /** Who each user follows: follower -> followed users. */
    val follows = HashMap<String, LinkedHashSet<String>>()
    private var postSeq = 0
    private var commentSeq = 0

    /** Puts a post in as its author would publish it; pictures and videos are urls. */
    @Synchronized
    fun addPost(
        userId: String, content: String? = null, pictures: List<String> = emptyList(), videos: List<String> = emptyList(),
        catHouseId: String? = null, catHouseName: String? = null
    ): Post {
        Accounts.user(userId)
        val post = Post("post${++postSeq}", userId)
        post.content = content
        pictures.forEach { post.pictures.add(Picture(it)) }
        post.videos.addAll(videos)
        post.catHouseId = catHouseId
        post.catHouseName = catHouseName
        posts[post.id] = post
        return post
    }

    /** Adds a comment (or, with parentId, a reply) as the comment service would. */
    @Synchronized
    fun addComment(post: Post, userId: String, content: String, parentId: String? = null, replyUserId: String? = null): Comment {
        Accounts.user(userId)
        return Comment("c${++commentSeq}", post.id, userId, content, parentId, replyUserId, System.currentTimeMillis())
            .also { post.comments.add(it) }
    }

    fun isFollowing(userId: String?, otherId: String): Boolean = userId != null && otherId in follows[userId].orEmpty()

    /** The posts as feed blocks, newest first: type 2 a picture post, 3 a video post. */
    @Synchronized
    fun blocks(userId: String?): List<Map<String, Any?>> = posts.values.reversed().map { block(it, userId) }

    private fun block(post: Post, userId: String?): Map<String, Any?> = mapOf(
        "businessId" to post.id, "catHouseId" to post.catHouseId.orEmpty(), "catHouseName" to post.catHouseName.orEmpty(),
        "type" to (if (post.videos.isNotEmpty()) 3 else 2),
        "feedDetail" to detail(post, userId),
        "feedDynamicData" to mapOf(
            "isPrefer" to (if (userId in post.likes) 1 else 0),
            "preferCount" to post.likes.size,
            "commentCount" to post.comments.size
        )
    )

    private fun detail(post: Post, userId: String?): Map<String, Any?> {
        val author = Accounts.users[post.userId]
        return mapOf(
            "id" to post.id, "content" to post.content, "contentType" to (if (post.videos.isNotEmpty()) 2 else 1),
            "nickname" to author?.nickname, "avatar" to author?.avatar, "sendUserId" to post.userId,
            "isSelf" to (if (userId == post.userId) 1 else 0),
            "picture" to post.pictures.map { p ->
                mapOf("url" to p.url, "catLabels" to p.catLabels.map {
                    mapOf("catLabelId" to it.catLabelId, "name" to it.name, "avatar" to it.avatar)
                })
            },
            "videos" to post.videos.map { mapOf("url" to it) },
            "catHouseId" to post.catHouseId, "catHouseName" to post.catHouseName, "createTime" to post.createTime,
            "preferCount" to post.likes.size, "commentCount" to post.comments.size.toLong(), "shareCount" to post.shareCount,
            "isPrefer" to (if (userId in post.likes) 1 else 0),
            "followFlag" to isFollowing(userId, post.userId)
        )
    }

    private fun comment(post: Post, c: Comment): Map<String, Any?> {
        val user = Accounts.users[c.userId]
        return mapOf(
            "id" to c.id, "feedId" to c.feedId, "userId" to c.userId, "nickname" to user?.nickname, "avatar" to user?.avatar,
            "content" to c.content, "createTime" to c.createTime, "parentId" to c.parentId, "replyUserId" to c.replyUserId,
            "replyNickname" to c.replyUserId?.let { Accounts.users[it]?.nickname },
            "replyCount" to post.comments.count { it.parentId == c.id }
        )
    }

    private fun post(r: Backend.Request): Post = posts[r.string("feedId")] ?: throw Backend.Error(404, "动态不存在")

    /** One page of a list, pages counted from 1, with whether a next page exists. */
    private fun <T> page(list: List<T>, r: Backend.Request, defaultSize: Int): Pair<List<T>, Boolean> {
        val size = r.int("pageSize", defaultSize).coerceAtLeast(1)
        val from = (r.int("curPage", 1) - 1).coerceAtLeast(0) * size
        return list.drop(from).take(size) to (from + size < list.size)
    }

    private fun stars(post: Post) = post.likes.map { mapOf("userId" to it, "nickname" to Accounts.users[it]?.nickname) }

    override val routes: Map<String, (Backend.Request) -> Any?> = mapOf(
        "pet.feed.app.feedList" to { r ->
            val (records, hasMore) = page(posts.values.reversed(), r, 10)
            mapOf("records" to records.map { block(it, r.userId) }, "total" to posts.size, "hasMore" to hasMore)
        },
        "pet.feed.app.prefer" to { r ->
            val user = r.requireUser()
            post(r).let { it.likes.add(user); stars(it) }
        },
        "pet.feed.app.cancelPrefer" to { r ->
            val user = r.requireUser()
            post(r).let { it.likes.remove(user); stars(it) }
        },
        "pet.feed.app.createComment" to { r ->
            val user = r.requireUser()
            val post = post(r)
            val content = r.string("content")?.trim().orEmpty()
            if (content.isEmpty()) throw Backend.Error(400, "评论内容不能为空")
            val parentId = r.string("parentId")
            if (parentId != null && post.comments.none { it.id == parentId && it.parentId == null }) {
                throw Backend.Error(404, "评论不存在")
            }
            listOf(comment(post, addComment(post, user, content, parentId, r.string("replyUserId"))))
        },
        "pet.feed.app.cancelComment" to { r ->
            val user = r.requireUser()
            val post = post(r)
            val target = post.comments.find { it.id == r.string("commentId") } ?: throw Backend.Error(404, "评论不存在")
            if (target.userId != user) throw Backend.Error(403, "只能删除自己的评论")
            post.comments.removeAll { it === target || it.parentId == target.id }
            null
        },
        "pet.feed.app.commentPage" to { r ->
            val post = post(r)
            val (records, hasMore) = page(post.comments.filter { it.parentId == null }.reversed(), r, 20)
            mapOf("records" to records.map { comment(post, it) }, "total" to post.comments.size, "hasMore" to hasMore)
        },
        "pet.feed.app.commentReplyPage" to { r ->
            val post = post(r)
            val replies = post.comments.filter { it.parentId != null && it.parentId == r.string("commentId") }
            val (records, hasMore) = page(replies, r, 5)
            mapOf("records" to records.map { comment(post, it) }, "total" to replies.size, "hasMore" to hasMore)
        },
        "pet.feed.app.followUser" to { r ->
            val user = r.requireUser()
            val other = r.string("followUserId").orEmpty()
            if (other.isEmpty() || other == user) throw Backend.Error(400, "不能关注该用户")
            val followed = follows.getOrPut(user) { LinkedHashSet() }
            if (r.int("type", 1) == 1) followed.add(other) else followed.remove(other)
            null
        },
        "pet.feed.app.share" to { r -> post(r).let { it.shareCount++; it.shareCount } }
    )

    override fun reset() {
        posts.clear()
        follows.clear()
        postSeq = 0
        commentSeq = 0
    }
}
