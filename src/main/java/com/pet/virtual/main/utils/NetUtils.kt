package com.pet.virtual.main.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    /** False without a context or without a connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
