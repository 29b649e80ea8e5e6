/*
 * Shows a post's comments in a bottom dialog. The arguments carry the post id and count, and the
 * first page loads once the view exists. The adapter calls back through
 * PetCircleCommentPageUIListener to delete, load more replies and reply. Network calls go through
 * a PetCircleViewModel scoped to this dialog. Replies are typed into a PetCircleInputFragment
 * shown as a child dialog, and the new comment is handed back to the adapter's callback.
 */
package com.pet.circle.main.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ui.widget.HMUIToast
import com.hello.pet.R
import com.pet.circle.main.PetCircleCommentPageUIListener
import com.pet.circle.main.adapter.PetCircleCommentAdapter
import com.pet.circle.main.entity.PetCircleCreateFeedCommentRequest
import com.pet.circle.main.entity.PetCircleFeedCommentEntity
import com.pet.circle.main.utils.PetCircleEvent
import com.pet.circle.main.vm.PetCircleViewModel

/**
 * A post's more-comments page: every comment with its first reply, more replies on demand,
 * replying and deleting one's own comments. A deleted comment is also announced with
 * PetCircleEvent.sendCommentDeleted so the feed drops it.
 */
class PetCircleCommentFragment : DialogFragment(), PetCircleCommentPageUIListener {

    companion object {
        private const val KEY_COUNT = "commentCount"
        private const val KEY_POSTS_ID = "postsId"
        private const val PAGE_SIZE = 20

        /**
         * Extra params are stored with toString, so a receiver must read them with getString; the
         * count is read back with getLong.
         */
        fun show(manager: FragmentManager, commentCount: Long, postsId: String, params: Map<String, Any>) {
            PetCircleCommentFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_COUNT, commentCount)
                    putString(KEY_POSTS_ID, postsId)
                    params.forEach { (key, value) -> putString(key, value.toString()) }
                }
            }.show(manager, PetCircleCommentFragment::class.java.simpleName)
        }
    }

    private val viewModel by lazy { ViewModelProvider(this)[PetCircleViewModel::class.java] }
    private var adapter: PetCircleCommentAdapter? = null
    private var inputFragment: PetCircleInputFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pet_circle_comment_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing post id becomes an empty string rather than null and is passed on as the post
        // id.
        val postsId = arguments?.getString(KEY_POSTS_ID).orEmpty()
        view.findViewById<TextView>(R.id.tv_comment_title).text =
            getString(R.string.pet_circle_comment_title, arguments?.getLong(KEY_COUNT) ?: 0L)
        adapter = PetCircleCommentAdapter(postsId, this)
        view.findViewById<RecyclerView>(R.id.commentRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PetCircleCommentFragment.adapter
        }
        // Only page 1 is requested here; a failure shows the server message or a fallback toast
        // and leaves the adapter untouched.
        viewModel.queryFeedCommentPage(postsId, 1, PAGE_SIZE) { isSuccess, errMsg, data ->
            if (isSuccess) adapter?.appendData(data?.records) else HMUIToast.toast(context, errMsg ?: "网络开小差，请稍后再试")
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun deleteComment(postsId: String?, feedUserId: String?, commentId: String?, type: Int, callback: () -> Unit) {
        // The completion block runs the adapter's callback first, then broadcasts the deletion
        // only while a context is still attached.
        viewModel.deleteComment(postsId, commentId, 0, null) {
            callback()
            context?.let { PetCircleEvent.sendCommentDeleted(it, commentId) }
        }
    }

    override fun loadMoreReplies(commentId: String?, page: Int, position: Int) {
        val postsId = arguments?.getString(KEY_POSTS_ID).orEmpty()
        // Always asks for page 1 with a page size of page * PAGE_SIZE, so page 2 fetches the first
        // 40 replies in one call, and the list is replaced rather than appended.
        viewModel.queryFeedCommentReplyPage(postsId, commentId.orEmpty(), 1, page * PAGE_SIZE) { isSuccess, _, data ->
            if (isSuccess) {
                // Failures are ignored silently; on success the expand state records the page and
                // the row's reply list becomes all the replies fetched.
                adapter?.setReplyExpandState(position, page)
                adapter?.updateItem(position) { it.commentReplyList = data?.records }
            }
        }
    }

    override fun openCommentInput(
        postsId: String?, feedUserId: String?, type: Int, replyUserId: String?, replyCommentId: String?,
        originCommentId: String?, replyUserName: String?, callback: (PetCircleFeedCommentEntity) -> Unit
    ) = replyComment(postsId, feedUserId, type, replyUserId, replyCommentId, originCommentId, replyUserName, callback)

    override fun replyComment(
        postsId: String?, feedUserId: String?, type: Int, replyUserId: String?, replyCommentId: String?,
        originCommentId: String?, replyUserName: String?, callback: (PetCircleFeedCommentEntity) -> Unit
    ) {
        // Arguments follow the constructor order, and content stays null until send. A reply to a
        // top-level comment has no originCommentId, so replyCommentId is used as the top-level id.
        val request = PetCircleCreateFeedCommentRequest(
            type, feedUserId, postsId, null, replyUserId, replyCommentId, originCommentId ?: replyCommentId
        )
        // A new input dialog is made on each call and shares this one request, so every send from
        // it sets the latest content on the same object and sends it again.
        inputFragment = PetCircleInputFragment("回复 @$replyUserName：", object : PetCircleInputFragment.Companion.OnPublishListener {
            override fun scrollToComment(inputTop: Int) {}

            override fun publishComment(content: String) {
                request.content = content
                viewModel.createFeedComment(request) { isSuccess, errMsg, data ->
                    if (isSuccess && data != null) {
                        callback(data)
                        // The input closes only when a comment came back; otherwise it stays open
                        // so the text can be sent again.
                        inputFragment?.dismissAllowingStateLoss()
                    } else {
                        HMUIToast.toast(context, errMsg ?: "网络开小差，请稍后再试")
                    }
                }
            }
        })
        inputFragment?.show(childFragmentManager, PetCircleInputFragment::class.java.simpleName)
    }
}
