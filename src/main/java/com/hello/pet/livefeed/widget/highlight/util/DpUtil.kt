package com.hello.pet.livefeed.widget.highlight.util

import android.content.res.Resources
import kotlin.math.roundToInt

/** [value] dp in pixels at the screen's density; negative values stay negative. */
fun getDp(value: Int): Int {
    return (value * Resources.getSystem().displayMetrics.density).roundToInt()
}
