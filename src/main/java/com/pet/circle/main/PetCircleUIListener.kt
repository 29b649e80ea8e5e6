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
     * The follow result is handed back through callBack with the type and the action that updates
     * the list. Nothing runs unless the implementer calls it.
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
     * count is the unread number the header showed when tapped.
     */
    fun onUnreadMessageClick(
        count: Int
    )
}
