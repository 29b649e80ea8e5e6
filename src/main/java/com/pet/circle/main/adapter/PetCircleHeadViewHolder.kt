/*
 * Header row holder filled only by bindUnreadCount, since bindItem is empty; taps on its unread
 * label go to the listener stored there.
 */
package com.pet.circle.main.adapter

import android.view.View
import android.widget.TextView
import com.hello.pet.R
import com.pet.circle.main.PetCircleUIListener
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.utils.setDebouncedClickListener

class PetCircleHeadViewHolder(itemView: View) : PetCircleViewHolder(itemView) {

    /**
     * Counts of zero or less hide the label, but its text and tap handler are still set; the
     * handler reports the count from this call, e.g. 3.
     */
    fun bindUnreadCount(unreadCount: Int, uiCommentListener: PetCircleUIListener) {
        this.uiListener = uiCommentListener
        itemView.findViewById<TextView>(R.id.tvUnReadMsgNum)
            .visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.tvUnReadMsgNum).text = "${unreadCount}条新消息 >"
        itemView.findViewById<TextView>(R.id.tvUnReadMsgNum)
            .setDebouncedClickListener {
                uiListener?.onUnreadMessageClick(unreadCount)
            }
    }

    override fun bindItem(
        position: Int,
        entity: PetCircleFeedListRecord,
        uiListener: PetCircleUIListener,
        payloads: List<Any>
    ) {
    }
}
