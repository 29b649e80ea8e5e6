package com.cytavel.atlas.utils

import android.content.Context

import com.cytavel.publicbundle.sp.SPHandle

/**
 * The app's first-open state.
 */
object UserConfigUtils {

    private const val spName = "sp_hello_bike_app"

    /**
     * Marks that the privacy dialog was shown.
     */
    @JvmStatic
    fun setPrivacyDialogShown(context: Context, shown: Boolean) {
        SPHandle.getInstance(context, spName).putBoolean("PRIVACY_DIALOG_SHOWN", shown)
    }

    /**
     * 是否首次进入: true until a launch gets through its start-up work, which clears
     * APP_FIRST_ACTIVE.
     */
    @JvmStatic
    fun isFirstOpen(context: Context): Boolean = SPHandle.getInstance(context, spName).getBoolean("APP_FIRST_ACTIVE", true)

    /**
     * Saves the time of the first open.
     */
    @JvmStatic
    fun saveFirstOpenTime(context: Context) {
        SPHandle.getInstance(context, spName).putLong("APP_FIRST_OPEN_TIME", System.currentTimeMillis())
    }
}
