package com.pet.circle.main

import com.pet.circle.main.entity.PetCircleFeedCommentEntity

/**
 * What the more-comments page's rows ask of the page: delete a comment or reply (callback once it
 * is gone), load the next page of a comment's replies, and write a reply (callback with the new
 * reply).
 */
interface PetCircleCommentPageUIListener {

    fun deleteComment(postsId: String?, feedUserId: String?, commentId: String?, type: Int, callback: () -> Unit)

    fun loadMoreReplies(commentId: String?, page: Int, position: Int)

    fun openCommentInput(
        postsId: String?, feedUserId: String?, type: Int, replyUserId: String?, replyCommentId: String?,
        originCommentId: String?, replyUserName: String?, callback: (PetCircleFeedCommentEntity) -> Unit
    )

    fun replyComment(
        postsId: String?, feedUserId: String?, type: Int, replyUserId: String?, replyCommentId: String?,
        originCommentId: String?, replyUserName: String?, callback: (PetCircleFeedCommentEntity) -> Unit
    )
}
