/*
 * An ItemTouchHelper callback for the post's picture grid: a drag starts only when the caller
 * starts it, and each move swaps two entries of the adapter's data list.
 */
package com.pet.circle.main.photo

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pet.circle.main.adapter.GridImageAdapter
import java.util.Collections

/**
 * 图片拖动排序: a dragged picture swaps places with the ones it passes; the "add" cell stays put.
 */
class PhotoMoveDelegate(private val adapter: GridImageAdapter) : ItemTouchHelper.Callback() {

    /**
     * A long press does not start a drag, so the grid must call ItemTouchHelper.startDrag itself.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Returning 0 means the add cell can be neither dragged nor swiped.
        if (viewHolder.itemViewType == GridImageAdapter.TYPE_ADD) {
            return 0
        }
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // Refuses a drop onto the add cell or onto any position outside data, such as NO_POSITION
        // (-1).
        if (target.itemViewType == GridImageAdapter.TYPE_ADD || from !in adapter.data.indices || to !in adapter.data.indices) {
            return false
        }
        // Swapping one neighbour at a time moves the picture along: a drag from 0 to 2 swaps 0
        // with 1, then 1 with 2.
        Collections.swap(adapter.data, from, to)
        adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
