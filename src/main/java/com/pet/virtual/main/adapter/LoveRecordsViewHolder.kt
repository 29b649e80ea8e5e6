package com.pet.virtual.main.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the care-record rows: each row binds itself from its adapter position and its group's
 * position in the outer list.
 */
open class LoveRecordsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun bindItem(holder: LoveRecordsViewHolder, position: Int, parentPosition: Int) {
    }
}
