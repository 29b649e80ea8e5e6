package com.hello.pet.livefeed.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.hello.pet.livefeed.dataservice.model.BlockChatMessageItemData

/**
 * Chat of a live block, oldest message first. Each row shows "sender：message" and the message's
 * picture when it has one; a message without a sender (a room notice) is shown under the cat
 * house's name. The adapter keeps its own copy of the list it is given.
 */
class PetLiveChatAdapter(
    private val context: Context?,
    initialMessages: List<BlockChatMessageItemData>?
) : RecyclerView.Adapter<PetLiveChatAdapter.ChatViewHolder>() {

    private val messages = ArrayList<BlockChatMessageItemData>(initialMessages ?: emptyList())
    private var catHouseName: String? = null
    private var adSource: String? = null

    fun setCatHouseName(name: String?) {
        catHouseName = name
        if (messages.isNotEmpty()) {
            notifyItemRangeChanged(0, messages.size)
        }
    }

    /** Source of the recommendation that led to this block. */
    fun setAdSource(source: String?) {
        adSource = source
    }

    /** Replaces the whole list. */
    fun setMessages(list: List<BlockChatMessageItemData>?) {
        messages.clear()
        list?.let { messages.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Appends new messages. With [combine], a message with the same id as the last one replaces
     * it (the room sends the merged message again) instead of being appended.
     */
    fun addMessages(list: List<BlockChatMessageItemData>?, combine: Boolean) {
        list?.forEach { message ->
            val lastIndex = messages.size - 1
            if (combine && lastIndex >= 0 && messages[lastIndex].id == message.id) {
                messages[lastIndex] = message
                notifyItemChanged(lastIndex)
            } else {
                messages.add(message)
                notifyItemInserted(messages.size - 1)
            }
        }
    }

    /**
     * Puts older messages at the top. Only messages whose id sorts before the current first
     * message are taken, so a list that repeats the shown messages adds nothing twice.
     */
    fun addHistoryMessages(list: List<BlockChatMessageItemData>?) {
        if (list.isNullOrEmpty()) return
        val firstId = messages.firstOrNull()?.id
        val older = if (firstId == null) list else list.filter { it.id < firstId }
        if (older.isEmpty()) return
        messages.addAll(0, older)
        notifyItemRangeInserted(0, older.size)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view = LayoutInflater.from(context ?: parent.context)
            .inflate(R.layout.pet_lf_live_chat_item, parent, false)
        return ChatViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val message = messages[position]
        val itemContext = holder.itemView.context
        val sender = if (TextUtils.isEmpty(message.nickname)) catHouseName.orEmpty() else message.nickname.orEmpty()
        val text = SpannableStringBuilder()
        if (sender.isNotEmpty()) {
            text.append("$sender：")
            text.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(itemContext, R.color.pet_lf_chat_name)),
                0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        text.append(message.message.orEmpty())
        holder.content.text = text

        val imageUrl = message.imgUrl
        if (TextUtils.isEmpty(imageUrl)) {
            holder.image.visibility = View.GONE
        } else {
            holder.image.visibility = View.VISIBLE
            Glide.with(itemContext).load(imageUrl).into(holder.image)
        }
    }

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content: TextView = itemView.findViewById(R.id.pet_lf_tv_chat_content)
        val image: ImageView = itemView.findViewById(R.id.pet_lf_iv_chat_image)
    }
}
