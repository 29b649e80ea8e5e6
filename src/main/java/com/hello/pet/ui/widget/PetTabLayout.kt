package com.hello.pet.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.tabs.TabLayout

/**
 * The home feed's top tab bar. While clicks are disabled it swallows every touch, so neither a
 * tab tap nor a drag of the bar gets through.
 */
class PetTabLayout : TabLayout {

    private var disableClick = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setDisableClick(disable: Boolean) {
        disableClick = disable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (disableClick) return true
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (disableClick) return true
        return super.onTouchEvent(ev)
    }
}
