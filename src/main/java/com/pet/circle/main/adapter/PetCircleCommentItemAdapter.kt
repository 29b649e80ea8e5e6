/*
 * Binds a list of reply comments into rows that show the avatar, the user name, the content
 * followed by a relative time and region, a delete button and an author marker. Tapping the
 * content or the row asks the UI listener to start a reply. When the listener hands back the new
 * reply, it is put first in the same list and the whole list is rebound. Delete also goes through
 * the listener, and its callback removes the entity at its current index. The list is changed in
 * place, so the caller that passed it in holds the same modified list.
 */
package com.pet.circle.main.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.makeramen.roundedimageview.RoundedImageView
import com.pet.circle.main.PetCircleCommentPageUIListener
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.entity.PetCircleFeedCommentEntity
import com.pet.circle.main.utils.PetCircleUtils
import com.pet.circle.main.utils.setOnSingleClickListener

/**
 * Both constructor arguments are nullable: a null list gives zero items, and a null listener makes
 * reply and delete taps do nothing.
 */
class PetCircleCommentItemAdapter(
    private val commentReplyList: ArrayList<PetCircleFeedCommentEntity>?,
    private val uiListener: PetCircleCommentPageUIListener?,
) :
    RecyclerView.Adapter<PetCircleCommentItemAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pet_circle_comment_item_child_other, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = commentReplyList?.get(position) ?: return

        // Clearing the pending Glide request first stops an avatar load for a recycled row's
        // earlier entity from later replacing the default image.
        if (TextUtils.isEmpty(entity.avatar)) {
            Glide.clear(holder.itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto))
            holder.itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto)
                .setImageResource(R.drawable.pet_circle_default_photo)
        } else {
            Glide.with(holder.itemView.context)
                .load(entity.avatar).centerCrop()
                .placeholder(R.drawable.pet_circle_default_photo)
                .fallback(R.drawable.pet_circle_default_photo)
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto))
        }
        holder.itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto).setOnSingleClickListener {
            openUserProfile(entity, it)
        }

        holder.itemView.findViewById<TextView>(R.id.tvUserName).text = entity.userName


        val content = entity.content ?: ""
        // The leading space separates the metadata from the content, e.g. content "Hi" with a null
        // region gives "Hi" and " <relative time> " to buildStyledText.
        val metadata = " ${PetCircleUtils.formatRelativeTime(entity.createTime)} ${entity.region ?: ""}"
        val styledText = PetCircleUtils.buildStyledText(content, metadata)

        holder.itemView.findViewById<TextView>(R.id.tvContent).text = styledText

        holder.itemView.findViewById<TextView>(R.id.tvContent).setOnClickListener {
            onCommentClick(entity, it)
        }

        holder.itemView.findViewById<TextView>(R.id.tvContent).setOnLongClickListener {
            copyContent(holder, content, it)
        }

        // Delete is offered only when isSelf is exactly 1.
        holder.itemView.findViewById<TextView>(R.id.tvDelete).visibility =
            if (entity.isSelf == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvDelete).setOnSingleClickListener {
            onDeleteClick(entity, position, it)
        }

        holder.itemView.setOnClickListener {
            onItemClick(entity, it)
        }

        holder.itemView.findViewById<TextView>(R.id.tvReplyUserName).text = entity.replyUserName

        // The marker shows only when the commenter is also the feed's owner.
        holder.itemView.findViewById<TextView>(R.id.tvSelf).visibility =
            if (entity.commentUserId == entity.feedUserId) View.VISIBLE else View.GONE

    }

    private fun onDeleteClick(
        entity: PetCircleFeedCommentEntity,
        position: Int,
        view: View
    ) {
        // The list is not touched here; it changes only inside the trailing callback that the
        // listener runs.
        uiListener?.deleteComment(
            entity.userFeedId,
            entity.feedUserId,
            entity.id,
            6
        ) {
            // Removes the row of this reply, wherever earlier deletes have moved it.
            removeItem(commentReplyList?.indexOf(entity) ?: -1)
        }
    }

    private fun onCommentClick(
        entity: PetCircleFeedCommentEntity,
        view: View
    ) {
        showCommentReply(entity)
    }

    private fun copyContent(
        holder: ViewHolder,
        content: String,
        view: View
    ): Boolean {
        PetCircleUtils.refreshCircleFragment(holder.itemView.context, content)
        // Returning false leaves the long press unconsumed, so the content's click listener can
        // still run when the press is released.
        return false
    }

    private fun showCommentReply(entity: PetCircleFeedCommentEntity) {
        // The trailing lambda receives the newly created reply entity as it.
        uiListener?.replyComment(
            entity.userFeedId,
            entity.feedUserId,
            5,
            entity.commentUserId,
            entity.id,
            entity.originCommentId,
            entity.userName,
        ) {


            // The new reply goes to the top of the list
            val newData = arrayListOf<PetCircleFeedCommentEntity>()
            newData.add(it)
            // If the list is null, newData holds only the reply, nothing is stored and the reply
            // never appears.
            commentReplyList?.let {
                newData.addAll(it)
            }
            // The same list object is refilled rather than replaced, because the field is a
            // read-only reference shared with the caller; notifyDataSetChanged is used since every
            // old row shifts down by one.
            commentReplyList?.clear()
            commentReplyList?.addAll(newData)
            notifyDataSetChanged()
        }
    }

    private fun onItemClick(
        entity: PetCircleFeedCommentEntity,
        view: View
    ) {
        showCommentReply(entity)
    }

    private fun openUserProfile(
        entity: PetCircleFeedCommentEntity,
        view: View
    ) {
        PetCircleUIHelper.openMinePage(view.context, entity.commentUserId.toString())
    }

    override fun getItemCount(): Int {
        return commentReplyList?.size ?: 0
    }

    private fun removeItem(position: Int) {
        try {
            // An index of -1 from indexOf makes removeAt throw, and the empty catch swallows it,
            // so nothing is removed or notified.
            commentReplyList?.removeAt(position)
            notifyItemRemoved(position)
            // This marks the row that now sits at the removed index as changed, so it is rebound.
            notifyItemRangeChanged(position, 1)
        } catch (e: Exception) {
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
