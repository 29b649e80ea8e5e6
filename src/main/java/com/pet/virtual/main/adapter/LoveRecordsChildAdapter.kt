/*
 * Adapter for the child records of one parent group. For each item it chooses between the enjoy
 * row and the common row, and it configures each new holder with the adapter's current settings.
 * onCreateViewHolder inflates the layout for the view type and builds the matching holder.
 * onBindViewHolder passes the position, together with this adapter's fixed parentPosition, to the
 * holder's bindItem.
 */
package com.pet.virtual.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.pet.virtual.main.model.entity.RecordList

class LoveRecordsChildAdapter(var dataList: MutableList<RecordList> = ArrayList(), var parentPosition: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private fun getItemLayout(viewType: Int): Int {
        return when (viewType) {
            TYPE_COMMON -> R.layout.pet_love_records_item_child
            else -> R.layout.pet_love_records_enjoy_item_child
        }
    }

    var expandable = false
    var highlighted = false
    var ownerId: String? = null
    /**
     * Only type 1 maps to the enjoy layout and holder. Every other type, including 2 and 3, uses
     * the common layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position].type) {
            1 -> TYPE_ENJOY
            else -> TYPE_COMMON
        }
    }

    var holderClick: LoveRecordsCommonViewHolder.HolderClick? = null
    /**
     * Flags, ownerId and the click callback are copied into each holder when it is created.
     * Changing them on the adapter later affects only holders created after the change. Each
     * holder also keeps a reference to the dataList object current at creation, not a copy, so
     * reassigning dataList later leaves existing holders reading the old list.
     */
    private fun createViewHolder(viewType: Int, view: View): LoveRecordsViewHolder {
        return when (viewType) {
            TYPE_COMMON -> {
                LoveRecordsCommonViewHolder(dataList, view).apply {
                    this.holderClick = this@LoveRecordsChildAdapter.holderClick
                    expandable = this@LoveRecordsChildAdapter.expandable
                    highlighted = this@LoveRecordsChildAdapter.highlighted
                    ownerId = this@LoveRecordsChildAdapter.ownerId
                }
            }
            else -> LoveEnjoyViewHolder(dataList, view).apply {
                highlighted = this@LoveRecordsChildAdapter.highlighted
            }
        }
    }


    fun inflateViewHolder(parent: ViewGroup, viewType: Int): LoveRecordsViewHolder {
        return createViewHolder(
            viewType,
            LayoutInflater.from(parent.context).inflate(getItemLayout(viewType), parent, false)
        )
    }

    fun bindViewHolder(holder: LoveRecordsViewHolder, position: Int) {
        holder.bindItem(holder, position, parentPosition)
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as LoveRecordsViewHolder, position)
    }

    companion object {
        const val TYPE_COMMON = 0
        const val TYPE_ENJOY = 1
    }
}
