package com.pet.virtual.main.utils

import com.cytavel.dbbundle.accessor.DBAccessor

/**
 * The account the user center's events are sent for.
 */
object MineAccountUtils {

    var globalUserId: String? = null
        private set

    /** Takes the signed-in account as the global one; null once signed out. */
    fun setGlobalAccount() {
        globalUserId = DBAccessor.getInstance().getUserAccessor().getUserId()
    }
}
