// Stand-in for the host's title bar: a bar whose left "返回" button runs the listener set.
package com.cytavel.bundlelibrary.business.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

class TopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val leftView = TextView(context).apply {
        text = "返回"
        setPadding(24, 24, 24, 24)
    }

    init {
        addView(leftView)
    }

    fun setOnLeftClickListener(listener: () -> Unit) {
        leftView.setOnClickListener { listener() }
    }
}
