/*
 * Handles the create-comment result. Success with a returned comment shows a toast and prepends
 * the comment to the item at position through CommentListUpdater. Any other result shows the
 * server message or a default text.
 */
package com.pet.circle.main

import com.pet.circle.main.entity.PetCircleFeedCommentEntity

internal class CommentPublishCallback(
    private val fragment: PetCircleFragment,
    private val position: Int,
) : (Boolean, String?, PetCircleFeedCommentEntity?) -> Unit {

    override fun invoke(
        success: Boolean,
        message: String?,
        entity: PetCircleFeedCommentEntity?,
    ) {
        if (success && entity != null) {
            fragment.showToast("评论成功")
            fragment.adapter.updateItem(position, CommentListUpdater(entity, fragment))
        } else {
            fragment.showToast(message ?: "网络开小差，请稍后再试")
        }
        // Runs on both branches and pairs with showLoading in publishComment.
        fragment.hideLoading()
    }
}
