package com.pet.virtual.main.utils

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent

/**
 * The user center's UBT events. Each event carries the global account (MineAccountUtils) and
 * whether the "mine" page was visible when it was sent.
 */
object HiUbtHelper {

    var pageVisible = false
        private set

    fun setPageVisible(visible: Boolean) {
        pageVisible = visible
    }

    fun trackClickEvent(eventId: String, pageId: String) {
        track(BasePointUbtEvent(eventId, pageId))
    }

    fun trackEvent(eventId: String, name: String) {
        track(BasePointUbtEvent(eventId, "mine").apply { putString("name", name) })
    }

    private fun track(event: BasePointUbtEvent) {
        event.putString("userId", MineAccountUtils.globalUserId.orEmpty())
        event.putString("pageVisible", pageVisible.toString())
        HiUBT.getInstance().track(event)
    }
}
