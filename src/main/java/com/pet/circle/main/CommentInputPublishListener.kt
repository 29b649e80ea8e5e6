/*
 * Connects the comment input dialog to the feed. It holds the target post, the reply identifiers
 * and the item's adapter position. When the input panel reports its top, it scrolls the list by an
 * offset computed from the item's views. On publish it shows loading and sends a create-comment
 * request, and CommentPublishCallback handles the result using the same position. For comment type
 * 5 the offset also counts the nested comment row at childPosition, the divider and a visible like
 * view.
 */
package com.pet.circle.main

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.cytavel.vehicle.ui.utils.dpToPx
import com.pet.circle.main.entity.PetCircleCreateFeedCommentRequest
import com.pet.circle.main.fragment.PetCircleInputFragment
import com.pet.circle.main.widget.LikeTextView

/**
 * The position must still point at the same adapter item when the request returns, because the
 * callback updates the item at that index.
 */
internal class CommentInputPublishListener(
    private val fragment: PetCircleFragment,
    private val commentType: Int,
    private val postsUserId: String,
    private val postsId: String,
    private val replyUserId: String,
    private val replyCommentId: String,
    private val originCommentId: String,
    private val position: Int,
    private val childPosition: Int?,
) : PetCircleInputFragment.Companion.OnPublishListener {

    // Scrolls the feed so the commented item ends up just above the input panel.
    override fun scrollToComment(inputTop: Int) {
        // findViewByPosition gives null for an item that is off-screen. Every measurement below
        // then falls back to 0, so the offset is built only from the screen width and the fixed dp
        // values.
        val itemView = fragment.layoutManager?.findViewByPosition(position)
        val llComment: LinearLayout? = itemView?.findViewById(R.id.ll_comment)
        val rlComment: RelativeLayout? = itemView?.findViewById(R.id.rl_comment)
        val typeFive = commentType == 5
        val commentTop = if (typeFive) {
            val likeView: LikeTextView? = itemView?.findViewById(R.id.tv_like_view)
            val lineCommentTop: View? = itemView?.findViewById(R.id.lineCommentTop)
            val commentRecyclerView: RecyclerView? = itemView?.findViewById(R.id.commentRecyclerView)
            // A null childPosition measures the first nested row.
            val childView = commentRecyclerView?.layoutManager?.findViewByPosition(childPosition ?: 0)
            // The sum is in pixels: screen width, 43dp, the comment block's top, the header
            // height, 8dp, the divider height, the nested row's top and height, 4dp, and the like
            // view only when it is visible.
            fragment.screenWidth + dpToPx(43) + (llComment?.top ?: 0) +
                (rlComment?.height ?: 0) + dpToPx(8) + (lineCommentTop?.height ?: 0) +
                (childView?.top ?: 0) + (childView?.height ?: 0) + dpToPx(4) +
                if (likeView != null && likeView.visibility == View.VISIBLE) {
                    likeView.height
                } else {
                    0
                }
        } else {
            fragment.screenWidth + dpToPx(43) + (llComment?.top ?: 0) + (rlComment?.height ?: 0)
        }
        // For type 5, a visible divider adds another 8dp. For example, inputTop 1500 and
        // commentTop 1200 give a bottom of 300, and an item whose top is 100 then scrolls by -200.
        val bottom = inputTop - if (typeFive) {
            val lineTop: View? = itemView?.findViewById(R.id.lineCommentTop)
            if (lineTop != null && lineTop.visibility == View.VISIBLE) {
                commentTop + dpToPx(8)
            } else {
                commentTop
            }
        } else {
            commentTop
        }
        // Returns without scrolling if the root view or the list is gone.
        val rootView = fragment.rootView ?: return
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView) ?: return
        recyclerView.smoothScrollBy(0, (itemView?.top ?: 0) - bottom)
    }

    override fun publishComment(content: String) {
        // Skips the request when the fragment has no activity.
        fragment.activity ?: return
        // Loading stays visible until CommentPublishCallback hides it, whether the request
        // succeeds or fails.
        fragment.showLoading()
        fragment.viewModel.createFeedComment(
            PetCircleCreateFeedCommentRequest(
                commentType,
                postsUserId,
                postsId,
                content,
                replyUserId,
                replyCommentId,
                originCommentId,
            ),
            CommentPublishCallback(fragment, position),
        )
    }
}
