package com.hello.pet.ui.widget.viewpage

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** How many times the usual distance a drag must travel before the pager starts paging. */
private const val DRAG_SLOP_FACTOR = 2

/**
 * Makes the pager harder to drag by raising its list's touch slop, so small sideways moves in the
 * pages do not turn the page. ViewPager2 has no public setting for this, so the slop field is set
 * by reflection; that throws if the library's field changes.
 */
fun ViewPager2.reduceDragSensitivity() {
    val recyclerView = getChildAt(0) as RecyclerView
    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val touchSlop = touchSlopField.get(recyclerView) as Int
    touchSlopField.set(recyclerView, touchSlop * DRAG_SLOP_FACTOR)
}
