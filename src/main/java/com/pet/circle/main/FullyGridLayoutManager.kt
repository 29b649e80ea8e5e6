package com.pet.circle.main

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that measures all its rows, so the picture grid takes its full height inside the page.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {
    override fun isAutoMeasureEnabled(): Boolean = true
}
