/*
 * Shows a list of days, each row holding a month and day badge above a nested list of that day's
 * records. onBindViewHolder splits the formatted date into the two labels and colors the badge by
 * DateUtil.isSameDay. It then builds a fresh inner adapter that shows at most three records.
 * Clicking an inner row when more records exist inserts the rest into that inner list.
 * replaceRecords and appendRecords change the shared list in place and then notify the
 * RecyclerView.
 */
package com.pet.virtual.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.pet.virtual.main.model.entity.Records
import com.pet.virtual.main.utils.DateUtil

class LoveRecordsParentAdapter(dataList: MutableList<Records>) :
    RecyclerView.Adapter<LoveRecordsParentAdapter.ViewHolder>() {

    /**
     * The same list object the constructor received, not a copy, so replaceRecords and
     * appendRecords also change the caller's list.
     */
    var records = dataList
    /**
     * Handed to every inner adapter as its ownerId on each bind.
     */
    var childTag: String? = null
    var holderClick: LoveRecordsCommonViewHolder.HolderClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.pet_love_records_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = records.get(position)
        // A null date is formatted as 0L. With text such as "03-15", the split gives "03" for the
        // month label and "15" for the day, and any further hyphen-separated parts are ignored.
        // Text without a hyphen shows "--" in both labels.
        val monthDay = DateUtil.formatMonthDay(item.date ?: 0L)
        val dateStr = monthDay.split("-")
        if (dateStr.size > 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_month).text = dateStr[0]
            holder.itemView.findViewById<TextView>(R.id.tv_day).text = dateStr[1]
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_month).text = "--"
            holder.itemView.findViewById<TextView>(R.id.tv_day).text = "--"

        }
        val isSameDay = DateUtil.isSameDay(item.date ?: 0L)
        // The same flag picks the badge colors here and is passed to the inner adapter as
        // highlighted.
        if (isSameDay) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_month).background = ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.pet_love_records_yellow_bg
            )
            holder.itemView.findViewById<TextView>(R.id.tv_month).setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.pet_color_b28900
                )
            )

        } else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_month).background = ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.pet_love_records_gray_bg
            )
            holder.itemView.findViewById<TextView>(R.id.tv_month).setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.pet_color_c3c3c3
                )
            )
        }
        // A day without records gets an empty inner list, not the adapter of the row recycled here.
        item.recordList.orEmpty().let { list ->
            val subList = list.take(3).toMutableList()
            // A new layout manager is set on every bind, along with the new adapter below.
            holder.itemView.findViewById<RecyclerView>(R.id.recyecleview_child).layoutManager =
                LinearLayoutManager(holder.itemView.context)
            // For example, five records show the first three and set hasMore to true, while
            // exactly three records set it to false, so a click then does nothing.
            val hasMore = (item.recordList?.size ?: 0) > 3
            val childAdapter = LoveRecordsChildAdapter(subList, position).apply {
                ownerId = childTag
                expandable = hasMore
                highlighted = isSameDay
                holderClick = object : LoveRecordsCommonViewHolder.HolderClick {
                    // Expands the records beyond the first three below the clicked item
                    override fun onClick(adapterPositionValue: Int) {
                        if (!hasMore) return
                        // With five records and a click on inner position 2, that row is redrawn
                        // with expandable off. Records 3 and 4 are then inserted at inner
                        // positions 3 and 4.
                        val moreList = item.recordList?.subList(3, item.recordList?.size ?: 0)
                        moreList?.let {
                            expandable = false
                            notifyItemChanged(adapterPositionValue)
                            dataList.addAll(adapterPositionValue + 1, it)
                            notifyItemRangeInserted(adapterPositionValue + 1, it.size)
                        }
                    }
                }
            }
            holder.itemView.findViewById<RecyclerView>(R.id.recyecleview_child).adapter = childAdapter
            // Keeps the inner list from scrolling on its own inside the outer list.
            holder.itemView.findViewById<RecyclerView>(R.id.recyecleview_child).isNestedScrollingEnabled = false
        }

    }

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * Clears and refills the shared list, then redraws every row.
     */
    fun replaceRecords(list: List<Records>) {
        records.clear()
        records.addAll(list)
        notifyDataSetChanged()
    }

    fun appendRecords(data: List<Records>) {
        // The old size is the first new index, so with 10 rows and 5 appended, rows 10 to 14 are
        // reported as inserted.
        val start = records.size
        records.addAll(data)
        notifyItemRangeInserted(start, data.size)
    }


    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
