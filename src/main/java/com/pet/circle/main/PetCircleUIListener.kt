package com.pet.circle.main

interface PetCircleUIListener {

    fun onVideoClick(
        position: Int,
        videoUrl: String
    )

    fun showMoreCommentView(
        commentCount: Long,
        postsId: String
    )

    fun deletePosts(
        postsId: String?,
        position: Int
    )

    fun starPosts(
        postsId: String?,
        postsUserId: String?,
        position: Int
    )

    /**
     * The confirm step is handed back as action, which takes an Int and a callback. Nothing runs
     * unless the implementer calls it.
     */
    fun follow(
        userId: String,
        followUserId: String,
        type: Int,
        position: Int,
        callBack: (Int, () -> Unit) -> Unit
    )

    /**
     * 显示评论输入框
     */
    fun showCommentInput(
        position: Int,
        childPosition: Int?,
        postsId: String?,
        postsUserId: String?,
        type: Int,
        replyUserId: String? = null,
        replyCommentId: String? = null,
        originCommentId: String? = null,
        replyUserName: String? = null
    )

    fun unStarPosts(
        postsId: String?,
        postsUserId: String?,
        position: Int
    )

    fun deleteComment(
        postsId: String?,
        commentId: String?,
        parentCommentId: String?,
        position: Int
    )

    /**
     * The state values are plain Ints, so the caller and the implementer must agree on their
     * meaning.
     */
    fun onUnreadMessageClick(
        count: Int
    )
}
