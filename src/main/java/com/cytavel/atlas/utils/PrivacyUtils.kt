/*
 * Keeps the privacy consent as a boolean in the preference file sp_hello_bike_app, the same file
 * UserConfigUtils uses for its keys.
 */
package com.cytavel.atlas.utils

import android.content.Context

import com.cytavel.publicbundle.sp.SPHandle

/**
 * 用户隐私协议
 */
object PrivacyUtils {

    private const val spName = "sp_hello_bike_app"
    private const val agreeKey = "PRIVACY_AGREED"

    /**
     * Saves the user's consent.
     */
    @JvmStatic
    fun saveAgreed(context: Context) {
        // Only ever writes true; nothing here clears the consent.
        SPHandle.getInstance(context, spName).putBoolean(agreeKey, true)
    }

    /**
     * Whether the user has consented.
     */
    @JvmStatic
    fun isAgreed(context: Context): Boolean = SPHandle.getInstance(context, spName).getBoolean(agreeKey)
}
