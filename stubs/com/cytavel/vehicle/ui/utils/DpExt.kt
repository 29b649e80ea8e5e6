// Stand-in for the company's UI utilities: dp to px by the system display density.
package com.cytavel.vehicle.ui.utils

import android.content.res.Resources

fun Int.dp2px(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Float.dp2px(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

val Int.dp: Int get() = dp2px()

fun dpToPx(dp: Int): Int = dp.dp2px()
