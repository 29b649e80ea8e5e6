/*
 * Shows and edits the comments of one post in a bottom sheet. show() packs the arguments and opens
 * the fragment, and onViewCreated reads them, wires the list and asks for page 1. Later pages come
 * when the list is scrolled to its end or the trailing "more" row is tapped. Each answer from
 * PetBlockDynamicViewModel changes groups, which holds the comments with their loaded replies, and
 * then calls refreshRows, which flattens groups into rows for CommentAdapter to draw. replyTarget
 * decides whether a send makes a new comment or a reply, and commentCount drives the title until
 * each loaded page corrects it.
 */
package com.hello.pet.livefeed.fragment.block

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.hello.pet.livefeed.repo.model.PetBlockDynamicViewModel
import com.hello.pet.livefeed.repo.response.PetBlockFeedCommentEntity
import com.hello.pet.livefeed.utils.PetBlockUtils
import com.hello.pet.support.ubt.PetRecTraceManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The comment sheet of a picture or video post: the post's comments page by page (newest first),
 * each comment's replies page by page under it, a new comment or a reply to a comment, and
 * deleting the user's own comments. It sits at the bottom of the screen, dialogHeight high, and
 * tells the block page through [DialogCommentListener] when it shows, closes and changes the
 * comment count.
 */
class PetBlockCommentDialogFragment : DialogFragment() {

    /**
     * The block page's side of the sheet. commentSuccess and replySuccess come once per new
     * comment, deleteComment once per comment removed (a deleted comment takes its replies along).
     */
    interface DialogCommentListener {
        fun onShow()

        fun onDismiss(dialog: DialogInterface)

        fun commentSuccess()

        fun replySuccess()

        fun deleteComment()
    }

    companion object {
        /**
         * Tag under which show() adds the fragment to the FragmentManager.
         */
        private const val TAG = "PetBlockCommentDialog"
        private const val KEY_DIALOG_HEIGHT = "dialogHeight"
        private const val KEY_FEED_USER_ID = "feedUserId"
        private const val KEY_COMMENT_COUNT = "commentCount"
        private const val KEY_FEED_ID = "feedId"
        /**
         * Comments are asked for 20 at a time, and a comment's replies 5 at a time.
         */
        private const val PAGE_SIZE = 20
        private const val REPLY_PAGE_SIZE = 5

        /**
         * Row types, also used as RecyclerView view types: comments and replies share one item
         * layout, and the two "more" rows share another.
         */
        private const val TYPE_COMMENT = 0
        private const val TYPE_REPLY = 1
        private const val TYPE_MORE_REPLY = 2
        private const val TYPE_MORE_COMMENT = 3

        /**
         * The listener goes into a field, not the arguments Bundle, so a fragment the system makes
         * again has none, and commentListener() then falls back to the parent fragment. Only the
         * ad source is kept from traceMap; a missing map or key stores null.
         */
        fun show(
            fragmentManager: FragmentManager,
            dialogHeight: Int,
            feedUserId: String,
            commentCount: Long,
            feedId: String,
            traceMap: Map<String, Any?>?,
            listener: DialogCommentListener?
        ): PetBlockCommentDialogFragment {
            val fragment = PetBlockCommentDialogFragment()
            fragment.arguments = Bundle().apply {
                putInt(KEY_DIALOG_HEIGHT, dialogHeight)
                putString(KEY_FEED_USER_ID, feedUserId)
                putLong(KEY_COMMENT_COUNT, commentCount)
                putString(KEY_FEED_ID, feedId)
                putString(PetRecTraceManager.KEY_AD_SOURCE, traceMap?.get(PetRecTraceManager.KEY_AD_SOURCE)?.toString())
            }
            fragment.listener = listener
            fragment.show(fragmentManager, TAG)
            return fragment
        }
    }

    /** A comment on the post with the replies loaded so far. */
    private class CommentGroup(val comment: PetBlockFeedCommentEntity) {
        val replies = mutableListOf<PetBlockFeedCommentEntity>()
        /**
         * Last reply page loaded; 0 means none, so the first tap asks for page 1.
         */
        var replyPage = 0
        /**
         * Starts true only when the comment has replies; each reply page's hasMore replaces it.
         */
        var hasMoreReplies = comment.replyCount > 0
    }

    /** One list row: a comment, a reply, or a "more" row of a group (or of the whole list). */
    private class Row(val type: Int, val group: CommentGroup?, val comment: PetBlockFeedCommentEntity?)

    private var listener: DialogCommentListener? = null
    /**
     * Scoped to this fragment, so it lives as long as the sheet.
     */
    private val viewModel: PetBlockDynamicViewModel by lazy {
        ViewModelProvider(this).get(PetBlockDynamicViewModel::class.java)
    }

    private var feedId = ""
    private var feedUserId = ""
    private var commentCount = 0L
    /**
     * Top-level comments in display order: loaded pages append, and new comments go in at index 0.
     */
    private val groups = mutableListOf<CommentGroup>()
    /**
     * Flat view of groups built by refreshRows; the adapter reads only this list.
     */
    private val rows = mutableListOf<Row>()
    /**
     * Last comment page loaded; a failed page leaves it as it is, so the next call asks for the
     * same page again.
     */
    private var curPage = 0
    private var hasMore = true
    /**
     * Keeps loadNextPage to one request at a time, since both the scroll listener and the "more"
     * row call it.
     */
    private var isLoading = false
    /**
     * Row the next send replies to; null sends a new comment on the post.
     */
    private var replyTarget: Row? = null

    private var tvTitle: TextView? = null
    private var tvEmpty: TextView? = null
    private var etComment: EditText? = null
    private val adapter = CommentAdapter()

    /**
     * The field listener comes first, then the parent fragment if it implements the interface;
     * when neither exists, no event is sent.
     */
    private fun commentListener(): DialogCommentListener? =
        listener ?: parentFragment as? DialogCommentListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is made in onCreateDialog; it drops the dialog's title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Fires each time the dialog window becomes visible.
        dialog.setOnShowListener {
            commentListener()?.onShow()
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pet_block_comment_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        feedId = arguments?.getString(KEY_FEED_ID).orEmpty()
        feedUserId = arguments?.getString(KEY_FEED_USER_ID).orEmpty()
        // Shown in the title until the first page replaces it with the server's total.
        commentCount = arguments?.getLong(KEY_COMMENT_COUNT) ?: 0L
        // Counts an exposure of this post's comment sheet with the manager of the ad source; when
        // there is no manager, nothing is recorded.
        PetRecTraceManager.getRecTraceManager(arguments?.getString(PetRecTraceManager.KEY_AD_SOURCE))
            ?.homePageCommentExpose(feedId)

        tvTitle = view.findViewById(R.id.tv_comment_title)
        tvEmpty = view.findViewById(R.id.tv_comment_empty)
        etComment = view.findViewById(R.id.et_comment)
        updateTitle()
        view.findViewById<ImageView>(R.id.iv_comment_close).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_comment_send).setOnClickListener { sendComment() }
        val rvComment = view.findViewById<RecyclerView>(R.id.rv_comment)
        rvComment.layoutManager = LinearLayoutManager(context)
        rvComment.adapter = adapter
        rvComment.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Idle and unable to scroll further down means the last row is on screen;
                // loadNextPage itself drops repeat calls.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    loadNextPage()
                }
            }
        })
        // Asks for page 1, since curPage starts at 0.
        loadNextPage()
    }

    override fun onStart() {
        super.onStart()
        // A missing or 0 height falls back to wrap content; the window is full width and pinned to
        // the bottom.
        val height = arguments?.getInt(KEY_DIALOG_HEIGHT) ?: 0
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                if (height > 0) height else WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        commentListener()?.onDismiss(dialog)
    }

    /** Loads the next page of comments on the post; a page already loading or none left does nothing. */
    private fun loadNextPage() {
        if (isLoading || !hasMore) return
        isLoading = true
        // Example: after pages 1 and 2 curPage is 2, so page 3 is asked for; on success curPage
        // becomes 3.
        val page = curPage + 1
        viewModel.queryFeedCommentPage(feedId, page, PAGE_SIZE) { isSuccess, errMsg, data ->
            isLoading = false
            if (!isSuccess || data == null) {
                toast(errMsg)
                return@queryFeedCommentPage
            }
            curPage = page
            hasMore = data.hasMore
            // The server's total replaces the local count, undoing any drift from local sends and
            // deletes.
            commentCount = data.total
            // Records whose id already belongs to a group are dropped, so a comment added by
            // sendComment or seen on an earlier page shows only once.
            data.records.orEmpty()
                .filter { record -> groups.none { it.comment.id == record.id } }
                .forEach { groups.add(CommentGroup(it)) }
            updateTitle()
            refreshRows()
        }
    }

    /** Loads the next page of a comment's replies under it. */
    private fun loadReplies(group: CommentGroup) {
        // Replies can't be fetched for a comment without an id.
        val commentId = group.comment.id ?: return
        val page = group.replyPage + 1
        // Nothing guards against a request already in flight here; a second tap asks for the same
        // page again, and the id filter below keeps its replies from doubling.
        viewModel.queryFeedCommentReplyPage(feedId, commentId, page, REPLY_PAGE_SIZE) { isSuccess, errMsg, data ->
            if (!isSuccess || data == null) {
                toast(errMsg)
                return@queryFeedCommentReplyPage
            }
            group.replyPage = page
            group.hasMoreReplies = data.hasMore
            data.records.orEmpty()
                .filter { record -> group.replies.none { it.id == record.id } }
                .forEach { group.replies.add(it) }
            refreshRows()
        }
    }

    /** Sends the input as a reply to the chosen row, or as a comment on the post. */
    private fun sendComment() {
        // Trimmed, so input of only spaces counts as empty.
        val content = etComment?.text?.toString()?.trim().orEmpty()
        if (content.isEmpty()) {
            toast(getString(R.string.pet_block_comment_input_empty))
            return
        }
        val target = replyTarget
        val group = target?.group
        // The parent id is always the group's top comment, and the replied-to user is the chosen
        // row's author. A reply to a reply is still filed under the top comment but names that
        // reply's author. With no target, both are null and a top comment is made.
        viewModel.createFeedComment(
            feedId, feedUserId, content, group?.comment?.id, target?.comment?.userId
        ) { isSuccess, errMsg, data ->
            val created = data?.firstOrNull()
            if (!isSuccess || created == null) {
                toast(errMsg)
                return@createFeedComment
            }
            commentCount++
            if (group == null) {
                // Put at the top of the list as the newest comment, even when later pages are
                // loaded.
                groups.add(0, CommentGroup(created))
                commentListener()?.commentSuccess()
            } else {
                // Raising replyCount together with the reply keeps refreshRows' check of
                // replyCount against replies.size right.
                group.comment.replyCount++
                group.replies.add(created)
                commentListener()?.replySuccess()
            }
            // A successful send always returns the input to new-comment mode.
            clearReplyTarget()
            etComment?.setText("")
            updateTitle()
            refreshRows()
        }
    }

    /** Deletes one of the user's own comments or replies; a comment's replies go with it. */
    private fun deleteComment(row: Row) {
        // "More" rows carry no comment, so nothing is deleted for them.
        val group = row.group ?: return
        val comment = row.comment ?: return
        // A comment without an id is sent with an empty id.
        viewModel.cancelFeedComment(feedId, comment.id.orEmpty()) { isSuccess, errMsg, _ ->
            if (!isSuccess) {
                toast(errMsg)
                return@cancelFeedComment
            }
            // A top comment takes its replies with it: with replyCount 3, removed is 4, so
            // commentCount drops by 4 and deleteComment() is called 4 times.
            val removed = if (row.type == TYPE_COMMENT) {
                groups.remove(group)
                1 + group.comment.replyCount
            } else {
                group.replies.remove(comment)
                group.comment.replyCount--
                1
            }
            commentCount -= removed
            repeat(removed) { commentListener()?.deleteComment() }
            // The reply target is dropped if it was in the removed comment's group or was the
            // removed reply itself; otherwise a later send would reply to something already gone.
            if (replyTarget?.group == group && (row.type == TYPE_COMMENT || replyTarget?.comment == comment)) {
                clearReplyTarget()
            }
            updateTitle()
            refreshRows()
        }
    }

    private fun chooseReplyTarget(row: Row) {
        replyTarget = row
        // The hint names the chosen row's author, and focus moves to the input.
        etComment?.hint = getString(R.string.pet_block_comment_reply_hint, row.comment?.nickname.orEmpty())
        etComment?.requestFocus()
    }

    private fun clearReplyTarget() {
        replyTarget = null
        etComment?.hint = getString(R.string.pet_block_comment_hint)
    }

    private fun updateTitle() {
        // Never below 0, in case local deletes pass the count.
        tvTitle?.text = getString(R.string.pet_block_comment_title, commentCount.coerceAtLeast(0))
    }

    private fun refreshRows() {
        // Rebuilt from scratch on each change, in the order: comment, its loaded replies, then its
        // "more" row.
        rows.clear()
        groups.forEach { group ->
            rows.add(Row(TYPE_COMMENT, group, group.comment))
            group.replies.forEach { rows.add(Row(TYPE_REPLY, group, it)) }
            // Example: replyCount 7 with 5 loaded and hasMoreReplies true gives a "more" row; once
            // replies reach replyCount the row goes away, even if the server still says there are
            // more.
            if (group.hasMoreReplies && group.comment.replyCount > group.replies.size) {
                rows.add(Row(TYPE_MORE_REPLY, group, null))
            }
        }
        // The trailing "more" row appears only when more pages exist and something is already
        // shown.
        if (hasMore && groups.isNotEmpty()) {
            rows.add(Row(TYPE_MORE_COMMENT, null, null))
        }
        tvEmpty?.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
        // Redraws every row, since the whole list was replaced.
        adapter.notifyDataSetChanged()
    }

    private fun toast(message: String?) {
        context?.let {
            // A null message falls back to the network error text; with no context, as after
            // detach, nothing shows.
            Toast.makeText(it, message ?: getString(R.string.pet_block_comment_net_error), Toast.LENGTH_SHORT).show()
        }
    }

    private inner class CommentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Month-day hour:minute; createTime is read as milliseconds since the epoch, as Date(Long)
         * expects.
         */
        private val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int = rows[position].type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == TYPE_COMMENT || viewType == TYPE_REPLY) {
                R.layout.pet_block_comment_item
            } else {
                R.layout.pet_block_comment_more_item
            }
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            // The holder is plain; binding looks up the child views each time.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val itemView = holder.itemView
            when (row.type) {
                TYPE_MORE_REPLY -> {
                    val group = row.group ?: return
                    val more = itemView.findViewById<TextView>(R.id.tv_comment_more)
                    // With no replies loaded yet, the row offers to expand with the reply count;
                    // after that it just offers more.
                    more.text = if (group.replies.isEmpty()) {
                        getString(R.string.pet_block_comment_expand_reply, group.comment.replyCount)
                    } else {
                        getString(R.string.pet_block_comment_more_reply)
                    }
                    more.setOnClickListener { loadReplies(group) }
                    // Both "more" row types share a layout and are recycled into each other, so
                    // each one sets its own padding.
                    itemView.setPadding(dp(56), 0, 0, 0)
                }
                TYPE_MORE_COMMENT -> {
                    val more = itemView.findViewById<TextView>(R.id.tv_comment_more)
                    more.text = getString(R.string.pet_block_comment_more)
                    more.setOnClickListener { loadNextPage() }
                    itemView.setPadding(0, 0, 0, 0)
                }
                else -> bindComment(itemView, row)
            }
        }

        private fun bindComment(itemView: View, row: Row) {
            val comment = row.comment ?: return
            // Comments and replies share a layout, so padding is set on every bind: a 44dp indent
            // for replies and none for comments.
            itemView.setPadding(if (row.type == TYPE_REPLY) dp(44) else 0, 0, 0, 0)
            val avatar = itemView.findViewById<ImageView>(R.id.iv_comment_avatar)
            if (comment.avatar.isNullOrEmpty()) {
                avatar.setImageResource(R.drawable.pet_block_avatar_default)
            } else {
                Glide.with(itemView.context).load(PetBlockUtils.getAvatarUrl(comment.avatar))
                    .placeholder(R.drawable.pet_block_avatar_default)
                    .into(avatar)
            }
            itemView.findViewById<TextView>(R.id.tv_comment_nickname).text = comment.nickname.orEmpty()
            // A reply to someone other than the top comment's author shows that person's name
            // before the text; a reply to the author, or one without replyNickname, shows only the
            // text.
            val repliesToReply = row.type == TYPE_REPLY && !comment.replyNickname.isNullOrEmpty() &&
                comment.replyUserId != row.group?.comment?.userId
            itemView.findViewById<TextView>(R.id.tv_comment_content).text = if (repliesToReply) {
                getString(R.string.pet_block_comment_reply_content, comment.replyNickname, comment.content.orEmpty())
            } else {
                comment.content.orEmpty()
            }
            itemView.findViewById<TextView>(R.id.tv_comment_time).text = timeFormat.format(Date(comment.createTime))
            itemView.findViewById<TextView>(R.id.tv_comment_reply).setOnClickListener { chooseReplyTarget(row) }
            // Both the reply button and the whole row pick this row as the reply target.
            itemView.setOnClickListener { chooseReplyTarget(row) }
            val delete = itemView.findViewById<TextView>(R.id.tv_comment_delete)
            // Delete shows only on rows whose author matches the signed-in user id, and a blank
            // userId never matches; visibility is set on every bind because views are recycled.
            val isOwn = !comment.userId.isNullOrEmpty() && comment.userId == PetBlockUtils.getUserId(context)
            delete.visibility = if (isOwn) View.VISIBLE else View.GONE
            delete.setOnClickListener { deleteComment(row) }
        }

        /**
         * Truncates: 44dp at density 2.625 is 115.5, which becomes 115px.
         */
        private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
    }
}
