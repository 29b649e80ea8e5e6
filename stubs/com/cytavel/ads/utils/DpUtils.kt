// Stand-in for the company's ads library dp conversions (system display density).
package com.cytavel.ads.utils

import android.content.res.Resources

object DpUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(dp: Float): Int = dp2px(dp)
}
