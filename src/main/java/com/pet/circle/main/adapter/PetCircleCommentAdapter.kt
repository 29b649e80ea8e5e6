/*
 * Binds the comments of one post: avatar, name, content styled with time and region, a delete
 * button on the user's own comments, a nested reply list and a more-replies link. A tap on the
 * content or the main area opens comment input through the listener, and a posted reply is added
 * to that comment's replies before its row is rebound. Delete and load-more also go through the
 * listener, and delete removes the row in its callback. replyExpandStates holds a per-position
 * state that the caller sets through setReplyExpandState; it drives the more-replies text and the
 * next requested page.
 */
package com.pet.circle.main.adapter

import android.text.TextUtils
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.makeramen.roundedimageview.RoundedImageView
import com.pet.circle.main.PetCircleCommentPageUIListener
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.entity.PetCircleQueryFeedCommentRecord
import com.pet.circle.main.utils.PetCircleUtils

class PetCircleCommentAdapter(
    private val postsId: String,
    private val uiListener: PetCircleCommentPageUIListener? = null,
) : RecyclerView.Adapter<PetCircleCommentAdapter.Companion.ViewHolder>() {

    @JvmField
    val TAG = "PetCircleCommentAdapter"
    private var dataList = ArrayList<PetCircleQueryFeedCommentRecord>()
    /**
     * Keyed by adapter position; SparseIntArray.get returns 0 for a missing key, so a row whose
     * state was never set counts as state 0.
     */
    private val replyExpandStates = SparseIntArray()

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Callers pass dataList.indexOf(item), which is -1 once the item is gone; removeAt(-1) throws
     * inside the try, so nothing is removed or notified.
     */
    private fun removeAt(index: Int) {
        try {
            dataList.removeAt(index)
            notifyItemRemoved(index)
            notifyItemRangeChanged(index, 1)
        } catch (e: Exception) { }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.pet_circle_comment_item, parent, false)
        return ViewHolder(itemView)
    }

    fun setReplyExpandState(index: Int, state: Int) {
        replyExpandStates.put(index, state)
    }

    /**
     * index is a direct dataList index, as this list has no header; an index at or beyond size
     * leaves the list unchanged and nothing is notified.
     */
    fun updateItem(index: Int, action: (PetCircleQueryFeedCommentRecord) -> Unit) {
        if (dataList.size > index) {
            action(dataList[index])
            notifyItemChanged(index)
        }
    }

    fun bindHolder(holder: ViewHolder, position: Int) {
        // Every view is looked up with findViewById on each bind, since ViewHolder keeps no
        // references to them.
        val item = dataList[position]
        
        // Load avatar
        if (TextUtils.isEmpty(item.avatar)) {
            // Clearing cancels any earlier load into this reused view, so a late result from a
            // previous item cannot replace the default image.
            Glide.clear(holder.itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto))
            holder.itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto)
                .setImageResource(R.drawable.pet_circle_default_photo)
        } else {
            Glide.with(holder.itemView.context)
                .load(item.avatar)
                .centerCrop()
                .placeholder(R.drawable.pet_circle_default_photo)
                .fallback(R.drawable.pet_circle_default_photo)
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto))
        }
        holder.itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto).setOnClickListener {
            PetCircleUIHelper.openMinePage(it.context, item.commentUserId.toString())
        }
        
        // Set username
        holder.itemView.findViewById<TextView>(R.id.tvUserName).text = item.userName
        
        // Set content with styled text
        val content = item.content ?: ""
        // With a null region, the metadata is a space, the formatted time and a trailing space.
        val metadata = " ${PetCircleUtils.formatRelativeTime(item.createTime)} ${item.region ?: ""}"
        val styledText = PetCircleUtils.buildStyledText(content, metadata)
        holder.itemView.findViewById<TextView>(R.id.tvContent).text = styledText
        
        holder.itemView.findViewById<TextView>(R.id.tvContent).setOnClickListener {
            // The position is read at tap time, so a row that has moved since binding uses its
            // current position.
            showCommentInput(item, holder.bindingAdapterPosition)
        }
        holder.itemView.findViewById<TextView>(R.id.tvContent).setOnLongClickListener {
            PetCircleUtils.refreshCircleFragment(holder.itemView.context, content)
            // Returning false leaves the long press unconsumed.
            false
        }
        
        // Delete button
        holder.itemView.findViewById<TextView>(R.id.tvDelete).visibility =
            if (item.isSelf == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            uiListener?.let {
                // The row is found by its item once the listener invokes the callback, as rows
                // below an earlier delete keep the position they were bound at.
                it.deleteComment(postsId, item.feedUserId, item.id, 4, {
                    this@PetCircleCommentAdapter.removeAt(dataList.indexOf(item))
                })
            }
        }
        
        // Self badge (show if commentUserId == feedUserId - post author)
        holder.itemView.findViewById<TextView>(R.id.tvSelf).visibility =
            if (item.commentUserId == item.feedUserId) View.VISIBLE else View.GONE
        
        // Reply list
        holder.itemView.findViewById<RecyclerView>(R.id.commentChildrenRecycleView).layoutManager =
            LinearLayoutManager(holder.itemView.context, LinearLayoutManager.VERTICAL, false)
        // A new child adapter over the comment's commentReplyList is made on each bind, so replies
        // added to that list show once the row is rebound.
        holder.itemView.findViewById<RecyclerView>(R.id.commentChildrenRecycleView).adapter =
            PetCircleCommentItemAdapter(item.commentReplyList, uiListener)
        
        // More replies button
        if ((item.commentReplyCount ?: 0) > 1) {
            holder.itemView.findViewById<TextView>(R.id.tvMore).text =
                if (replyExpandStates.get(position) == 0) {
                    "查看${(item.commentReplyCount ?: 0) - (item.commentReplyList?.size ?: 0)}条回复"
                } else {
                    "展开更多"
                }
        }
        holder.itemView.findViewById<TextView>(R.id.tvMore).visibility =
            if ((item.commentReplyCount ?: 0) > 1) View.VISIBLE else View.GONE
        
        // Master container click
        holder.itemView.findViewById<RelativeLayout>(R.id.layoutMaster).setOnClickListener {
            showCommentInput(item, holder.bindingAdapterPosition)
        }
        
        holder.itemView.findViewById<TextView>(R.id.tvMore).setOnClickListener {
            // Requests the next page after the stored state, so the first click asks for 1. The
            // row's position when tapped lets the caller update this row and its state.
            val tappedPosition = holder.bindingAdapterPosition
            uiListener?.loadMoreReplies(item.id, replyExpandStates.get(tappedPosition) + 1, tappedPosition)
        }
    }

    fun appendData(data: List<PetCircleQueryFeedCommentRecord>?) {
        // A null page is ignored; notifyDataSetChanged rebinds every row, not only the new ones.
        if (data == null) return
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun getItemCount(): Int = dataList.size

    private fun showCommentInput(item: PetCircleQueryFeedCommentRecord, position: Int) {
        // A posted reply is added to this comment's reply list at the position the row had when
        // tapped, and that row is rebound.
        uiListener?.openCommentInput(postsId, item.feedUserId, 5, item.commentUserId, item.id, null, item.userName) { entity ->
            updateItem(position) { it.commentReplyList?.add(entity) }
        }
    }
}
