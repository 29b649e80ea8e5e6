// Stand-in for the company's adapter library dp conversions (system display density).
package com.cytavel.adapter.compose.utils

import android.content.res.Resources

object DpUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
