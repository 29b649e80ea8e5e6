/*
 * Resumes a pending like, comment or share tap, unless the fragment is hidden.
 */
package com.hello.pet.livefeed.fragment.block

/**
 * 继续点赞、评论、分享操作
 *
 */
fun PetVideoBlockFragment.continueHandleAction() {
    if (isHide) return
    // Only the first set flag, checked in this order, runs, and it is cleared before its handler
    // so it is not replayed.
    when {
        isLikeClick -> {
            isLikeClick = !isLikeClick
            likeClickHandle()
        }
        isCommentClick -> {
            isCommentClick = !isCommentClick
            commentClickHandle()
        }
        isShareClick -> {
            isShareClick = !isShareClick
            shareClickHandle()
        }
    }
}
