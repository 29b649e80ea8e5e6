/*
 * Binds one child timeline row for a record of type 1. It sets the row's text from the shared
 * record list and colors its connector lines and dot according to the highlighted flag. The owning
 * adapter creates it with its own data list and copies in its highlighted flag at creation. The
 * adapter then calls bindItem with this same holder as the holder argument.
 */
package com.pet.virtual.main.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hello.pet.R
import com.pet.virtual.main.model.entity.RecordList

class LoveEnjoyViewHolder(var records: List<RecordList> = ArrayList(), itemView: View) : LoveRecordsViewHolder(itemView) {

    var highlighted = false

    override fun bindItem(holder: LoveRecordsViewHolder, position: Int, parentPosition: Int) {
        super.bindItem(holder, position, parentPosition)
        if (holder is LoveEnjoyViewHolder) {
            val recordList = records[position]
            // The top connector is hidden only for the first row of the first parent group, so the
            // timeline begins at that row's dot.
            holder.itemView.findViewById<View>(R.id.view_top_line).visibility = if (parentPosition == 0 && position == 0) View.INVISIBLE else View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_nick_name).text = recordList.content
            // Only the top line and the dot change with highlighted. The bottom line gets
            // pet_color_f3f3f3 in both branches.
            if (highlighted) {
                holder.itemView.findViewById<View>(R.id.view_top_line).setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_ffe799))
                holder.itemView.findViewById<View>(R.id.view_bottom_line).setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_f3f3f3))
                holder.itemView.findViewById<View>(R.id.view_circle).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.pet_love_records_ffe_circle_bg)
            } else {
                holder.itemView.findViewById<View>(R.id.view_top_line).setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_f3f3f3))
                holder.itemView.findViewById<View>(R.id.view_bottom_line).setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_f3f3f3))
                holder.itemView.findViewById<View>(R.id.view_circle).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.pet_love_records_f3f3f3_circle_bg)
            }
        }
    }

}
