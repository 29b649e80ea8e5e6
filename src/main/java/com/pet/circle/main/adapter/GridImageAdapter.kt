/*
 * Shows a copy of the picked media in order, with the add cell at the position just past the last
 * item while showAddCell allows it. The cap depends on content: once any item is a video,
 * videoSelectMax applies, otherwise selectMax. The add cell calls openPicture, and the other cells
 * pass clicks and long clicks to their listeners. The delete button removes the item and notifies
 * the adapter itself, while remove() leaves notifying to its caller.
 */
package com.pet.circle.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.pet.circle.main.listener.OnItemLongClickListener

/**
 * 发帖图片网格: the chosen pictures (or the one video), each with a delete button, and an "add"
 * cell (view type 1) while more may be chosen.
 */
class GridImageAdapter(private val context: Context, list: MutableList<LocalMedia>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val data: ArrayList<LocalMedia> = ArrayList(list)
    private var selectMax = 9
    private var videoSelectMax = 1
    private var itemClickListener: OnItemClickListener? = null
    private var itemLongClickListener: OnItemLongClickListener? = null
    private var itemDeleteListener: OnItemDeleteListener? = null

    interface OnItemClickListener {
        fun openPicture()

        fun onItemClick(v: View?, position: Int)
    }

    interface OnItemDeleteListener {
        fun onItemDelete(media: LocalMedia?, position: Int)
    }

    fun setSelectMax(max: Int) {
        selectMax = max
    }

    fun setVideoSelectMax(max: Int) {
        videoSelectMax = max
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        itemLongClickListener = listener
    }

    fun setOnItemDeleteListener(listener: OnItemDeleteListener) {
        itemDeleteListener = listener
    }

    fun remove(position: Int) {
        // Positions outside data are ignored.
        if (position in data.indices) {
            data.removeAt(position)
        }
    }

    private fun hasVideo(): Boolean = data.any { PictureMimeType.isHasVideo(it.mimeType) }

    /**
     * With 3 pictures, no video and a cap of 9, the add cell shows and the count is 4. With one
     * video and a cap of 1, it does not.
     */
    private fun showAddCell(): Boolean =
        data.size < if (hasVideo()) videoSelectMax else selectMax

    override fun getItemCount(): Int = data.size + if (showAddCell()) 1 else 0

    /**
     * Only the add cell can sit at data.size, because media fill positions 0 to data.size - 1.
     */
    override fun getItemViewType(position: Int): Int = if (position == data.size) TYPE_ADD else TYPE_MEDIA

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_ADD) R.layout.post_card_grid_add else R.layout.post_card_grid_item
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener { itemClickListener?.openPicture() }
            return
        }
        val media = data[position]
        Glide.with(context).load(media.availablePath).centerCrop().into(holder.itemView.findViewById<ImageView>(R.id.fiv))
        holder.itemView.findViewById<View>(R.id.iv_del).setOnClickListener {
            // Reading the position at click time keeps it right after earlier deletions.
            val index = holder.adapterPosition
            if (index in data.indices) {
                val removed = data.removeAt(index)
                notifyItemRemoved(index)
                // The range runs from the removed index to data.size, so the add cell's position
                // is rebound too.
                notifyItemRangeChanged(index, data.size + 1)
                // The listener gets the removed item and its old index after data has already
                // shrunk.
                itemDeleteListener?.onItemDelete(removed, index)
            }
        }
        holder.itemView.setOnClickListener { v -> itemClickListener?.onItemClick(v, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener { v ->
            itemLongClickListener?.onItemLongClick(holder, holder.adapterPosition, v)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    companion object {
        const val TYPE_ADD = 1
        const val TYPE_MEDIA = 2
    }
}
