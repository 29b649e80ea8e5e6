// Stand-in for the TextBannerView library (not served): shows its texts one after another,
// switching every 3 s while its animator runs.
package com.superluo.textbannerlibrary

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var texts: List<String> = emptyList()
    private var index = 0
    private var running = false
    private val next = object : Runnable {
        override fun run() {
            if (!running || texts.isEmpty()) return
            index = (index + 1) % texts.size
            // The text changes here with no transition; the TextBannerView library animates each
            // switch through a ViewFlipper.
            text = texts[index]
            postDelayed(this, 3000)
        }
    }

    fun setDatas(datas: List<String>) {
        texts = datas
        index = 0
        text = datas.firstOrNull()
    }

    fun startViewAnimator() {
        if (running) return
        running = true
        postDelayed(next, 3000)
    }

    fun stopViewAnimator() {
        running = false
        removeCallbacks(next)
    }
}
