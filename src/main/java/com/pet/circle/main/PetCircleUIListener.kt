package com.pet.circle.main

interface PetCircleUIListener {

    fun onItemAction(
        position: Int,
        action: String
    )

    fun onCatHouseSelected(
        catHouseId: Long,
        catHouseName: String
    )

    fun onLikeChanged(
        postId: String,
        position: Int
    )

    fun onFollowChanged(
        springEventId: String,
        catHouseId: String,
        isEvent: Int
    )

    /**
     * The confirm step is handed back as action, which takes an Int and a callback. Nothing runs
     * unless the implementer calls it.
     */
    fun showConfirmDialog(
        springEventId: String,
        title: String,
        isEvent: Int,
        actionType: Int,
        action: (Int, () -> Unit) -> Unit
    )

    /**
     * 显示评论输入框
     */
    fun showCommentInput(
        position: Int,
        replyType: Int?,
        feedId: String,
        commentId: String,
        inputType: Int,
        replyId: String? = null,
        replyName: String? = null,
        at: String? = null,
        replyCommentId: String? = null
    )

    fun onReplyClicked(
        content: String,
        id: String,
        position: Int
    )

    fun onCommentReplied(
        title: String,
        content: String,
        id: String,
        position: Int
    )

    /**
     * The state values are plain Ints, so the caller and the implementer must agree on their
     * meaning.
     */
    fun onPageStateChanged(
        state: Int
    )
}
