/*
 * Backs a feed list whose position 0 is a header row and whose later positions map to dataList at
 * position minus one. getItemViewType picks the header type from tabType and a row type from each
 * record's contentType and videos. The RecyclerView overrides forward to the public createHolder,
 * bindHolderWithPayloads, detachHolder and recycleHolder methods. The setters only store image
 * width, tab, user and view model, and each bind pushes them into the feed holder, so they need
 * setting before rows bind. Every mutator notifies RecyclerView with the shifted adapter position.
 */
package com.pet.circle.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.pet.circle.main.PetCircleUIListener
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.entity.Record

class PetCircleAdapter(private var uiCommentListener: PetCircleUIListener) : RecyclerView.Adapter<PetCircleViewHolder>() {

    @JvmField
    val TAG = "PetCircleAdapter"
    private val dataList = ArrayList<PetCircleFeedListRecord>()
    /**
     * Given to the header holder along with the UI listener; setHeadStatus changes it and rebinds
     * position 0.
     */
    private var headStatus: Int = 0
    private var imageMaxWidth = 0
    /**
     * The default 5 makes position 0 TYPE_HEAD; 6 gives TYPE_HEAD_EMPTY and any other value gives
     * TYPE_FOOTER.
     */
    private var tabType = 5
    private var recommendList: List<Record>? = null
    private var recommendTip: String = ""
    private var viewModel: ViewModel? = null
    private var currentUserId: String = ""

    /**
     * View type ids that PetCircleItemHelper maps to a layout and a holder; getItemViewType here
     * returns only TYPE_EMPTY, TYPE_FEED, TYPE_HEAD, TYPE_HEAD_EMPTY and TYPE_FOOTER.
     */
    companion object {

        const val TYPE_EMPTY = 0

        const val TYPE_FEED = 1

        const val TYPE_HEAD = 3

        const val TYPE_HEAD_EMPTY = 4

        const val TYPE_RECOMMEND = 5

        const val TYPE_HEAD_PAGE = 6

        const val TYPE_ALTERNATE = 7

        const val TYPE_FOOTER = 8
    }

    // Position 0 is the header, so records start at position 1
    private fun getRecord(position: Int): PetCircleFeedListRecord =
        dataList[position - 1]

    fun createHolder(parent: ViewGroup, viewType: Int): PetCircleViewHolder {
        val layoutForType = PetCircleItemHelper.getLayoutForType(viewType)

        val itemView = LayoutInflater.from(parent.context).inflate(layoutForType, parent, false)
        return PetCircleItemHelper.createViewHolder(viewType, itemView)
    }

    fun clearData() {
        dataList.clear()
        notifyDataSetChanged()
    }

    /**
     * index is an adapter position, so the record at index - 1 is removed; an index outside the
     * data throws inside the try and nothing is notified.
     */
    fun removeItem(index: Int) {
        try {
            dataList.removeAt((index - 1))
            notifyItemRemoved(index)
            notifyItemRangeChanged(index, 1)
        } catch (e: Exception) {
        }
    }

    /**
     * Runs action only for record rows 1 through dataList.size: with 3 records, index 3 edits
     * dataList[2], while index 0 or 4 does nothing. The payload 1 is passed on to bindItem through
     * its payloads list.
     */
    fun updateItem(index: Int, action: (PetCircleFeedListRecord) -> Unit) {
        if (index > 0 && dataList.size > (index - 1)) {
            action(getRecord(index))
            notifyItemChanged(index, 1)
        }
    }

    fun setViewModel(viewModel: ViewModel) {
        this.viewModel = viewModel
    }

    fun recycleHolder(holder: PetCircleViewHolder) {
        super.onViewRecycled(holder)
        holder.onHolderAttached(holder)
    }

    fun bindHolder(holder: PetCircleViewHolder, position: Int) {
    }

    /**
     * Header holders get only header state. Feed holders get image max width, tab, user and view model
     * before bindItem, which may read them. Any failure while binding a feed row is swallowed,
     * leaving that row as it was.
     */
    fun bindHolderWithPayloads(holder: PetCircleViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        when (holder) {
            is PetCircleHeadViewHolder -> {
                holder.bindUnreadCount(headStatus, uiCommentListener)
            }

            is PetCircleHeadEmptyViewHolder -> Unit
            is PetCircleRecommendViewHolder -> {
                holder.bindRecommendList(recommendList, viewModel, recommendTip)
            }

            else -> {
                try {
                    holder.setImageMaxWidthValue(imageMaxWidth)
                    holder.setPageTypeValue(tabType)
                    holder.setUserId(currentUserId)
                    holder.setViewModel(viewModel)
                    holder.bindItem(position, getRecord(position), uiCommentListener, payloads)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Removes only the first comment whose id matches, searching records in order, then rebinds
     * that record's row and stops; a record with a null comment list is skipped.
     */
    fun removeComment(commentId: String) {
        for ((index, item) in dataList.withIndex()) {
            val position = index + 1
            val iterator = item.feedCommentList?.iterator()
            while (iterator != null && iterator.hasNext()) {
                if (iterator.next().id == commentId) {
                    iterator.remove()
                    notifyItemChanged(position, 1)
                    return
                }
            }
        }
    }

    /**
     * Unlike removeComment, this does not stop at a match, so every record sent by userId is
     * updated and rebound.
     */
    fun updateFollowFlag(userId: String, followFlag: Boolean) {
        for ((index, item) in dataList.withIndex()) {
            val position = index + 1
            if (userId == item.sendUserId) {
                item.followFlag = followFlag
                notifyItemChanged(position, 1)
            }
        }
    }

    fun appendData(data: List<PetCircleFeedListRecord>) {
        dataList.addAll(data)
        // New rows start after the header: with 4 records and 2 appended, size is 6, so the range
        // starts at 6 - 2 + 1 = 5 and covers 2 rows.
        notifyItemRangeInserted(dataList.size - data.size + 1, data.size)
    }

    fun setRecommendData(recommend: List<Record>?, recommendTip: String) {
        recommendList = recommend
        this.recommendTip = recommendTip
        notifyItemChanged(0)
    }

    /**
     * Returns the live list, not a copy, so changes made through it are not reported to
     * RecyclerView.
     */
    fun getDataList(): ArrayList<PetCircleFeedListRecord> {
        return dataList
    }

    fun setHeadStatus(status: Int) {
        headStatus = status
        notifyItemChanged(0)
    }

    fun setCurrentUserId(userId: String) {
        currentUserId = userId
    }

    fun setData(data: List<PetCircleFeedListRecord>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun setImageMaxWidth(width: Int) {
        imageMaxWidth = width
    }

    fun setTabType(type: Int) {
        tabType = type
    }

    fun detachHolder(holder: PetCircleViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onUnbind()
    }

    // region RecyclerView.Adapter

    override fun getItemCount(): Int {
        return dataList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            if (tabType == 5) {
                return TYPE_HEAD
            }
            if (tabType == 6) {
                return TYPE_HEAD_EMPTY
            }
            return TYPE_FOOTER
        }

        val record = getRecord(position)
        // contentType 0 with null or empty videos gives TYPE_FEED, contentType 0 with any video
        // gives TYPE_EMPTY, contentType 1 gives TYPE_FEED, and any other value gives TYPE_EMPTY.
        if (record.contentType == 0) {
            if (record.videos == null) {
                return TYPE_FEED
            }
            val videos = record.videos
            if (videos != null) {
                if (videos.size == 0) {
                    return TYPE_FEED
                }
            }
        }
        if (record.contentType == 1) {
            return TYPE_FEED
        }
        return TYPE_EMPTY
    }

    override fun onBindViewHolder(holder: PetCircleViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    /**
     * RecyclerView calls this three-argument form for every bind, with an empty payload list when
     * none was given, so all row binding happens in bindHolderWithPayloads.
     */
    override fun onBindViewHolder(holder: PetCircleViewHolder, position: Int, payloads: MutableList<Any>) {
        bindHolderWithPayloads(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PetCircleViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onViewDetachedFromWindow(holder: PetCircleViewHolder) {
        detachHolder(holder)
    }

    override fun onViewRecycled(holder: PetCircleViewHolder) {
        recycleHolder(holder)
    }
    // endregion
}
