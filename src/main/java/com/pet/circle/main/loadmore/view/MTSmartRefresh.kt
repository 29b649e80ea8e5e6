/*
 * A SmartRefreshLayout that can be built from XML or code, thanks to JvmOverloads.
 */
package com.pet.circle.main.loadmore.view

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 下拉刷新、上拉加载 list container.
 */
class MTSmartRefresh @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SmartRefreshLayout(context, attrs) {

    /** Loading more calls the block. */
    fun setLoadMoreListenerAdapter(block: () -> Unit) {
        // Replaces any earlier load-more listener, and the layout argument is dropped.
        setOnLoadMoreListener { block() }
    }
}
