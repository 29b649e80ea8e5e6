/*
 * Opens the comment input dialog for a post or a reply. It picks the hint text and builds a
 * PetCircleInputFragment wired to a CommentInputPublishListener that carries every identifier and
 * position. It then stores the dialog on the fragment and shows it.
 */
package com.pet.circle.main

import android.text.TextUtils
import com.pet.circle.main.fragment.PetCircleInputFragment

internal class ShowCommentInputAction(
    private val replyUserName: String?,
    private val commentType: Int,
    private val fragment: PetCircleFragment,
    private val postsUserId: String,
    private val postsId: String,
    private val replyUserId: String,
    private val replyCommentId: String,
    private val originCommentId: String,
    private val position: Int,
    private val childPosition: Int?,
) : () -> Unit {

    override fun invoke() {
        // The hint naming the reply user is used only for comment type 5 with a non-empty
        // replyUserName. Every other case gets the generic placeholder.
        val hint = if (!TextUtils.isEmpty(replyUserName) && commentType == 5) {
            "回复 @" + replyUserName + "："
        } else {
            "说点什么..."
        }
        // The dialog is stored on the fragment so that CommentListUpdater can dismiss it and clear
        // the reference after a successful comment.
        fragment.inputFragment = PetCircleInputFragment(
            hint,
            CommentInputPublishListener(
                fragment,
                commentType,
                postsUserId,
                postsId,
                replyUserId,
                replyCommentId,
                originCommentId,
                position,
                childPosition,
            ),
        )
        // Shown through the child fragment manager, tagged with the input fragment's simple class
        // name.
        fragment.inputFragment?.show(
            fragment.childFragmentManager,
            PetCircleInputFragment::class.java.simpleName,
        )
    }
}
