/*
 * Callback for a long press on a RecyclerView row, given the holder, its position and the pressed
 * view.
 */
package com.pet.circle.main.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表长按
 */
interface OnItemLongClickListener {
    fun onItemLongClick(vh: RecyclerView.ViewHolder, position: Int, v: View?)
}
