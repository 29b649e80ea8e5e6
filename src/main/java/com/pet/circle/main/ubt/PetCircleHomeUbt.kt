/*
 * Groups the feed page's tracking calls by kind. Each call builds one event on the shared PAGE key
 * and hands it to the matching PetUbt track method, returning what that method returns.
 */
package com.pet.circle.main.ubt

import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.ubt.event.PetExposeEvent
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent

/**
 * Tracking points of the pet circle feed page ("app_miaowa_friends"): clicks, exposures and the
 * page's in and out events.
 */
object PetCircleHomeUbt {
    /**
     * The shared page key; each event name below repeats this text as its prefix.
     */
    private const val PAGE = "app_miaowa_friends"

    object Click {
        /**
         * Click events take the event name first and the page second.
         */
        fun publishClick() = PetUbt.trackClick(PetClickEvent("app_miaowa_friends_publish_cli", PAGE))

        fun starClick() = PetUbt.trackClick(PetClickEvent("app_miaowa_friends_like_cli", PAGE))
    }

    object Expose {
        /**
         * Expose events take their arguments in the reverse order from clicks: the page first,
         * then the event name.
         */
        fun publishExpose() = PetUbt.trackExpose(PetExposeEvent(PAGE, "app_miaowa_friends_publish_show"))

        fun starExpose() = PetUbt.trackExpose(PetExposeEvent(PAGE, "app_miaowa_friends_like_show"))

        fun commentExpose() = PetUbt.trackExpose(PetExposeEvent(PAGE, "app_miaowa_friends_comment_show"))
    }

    object Page {
        fun infoListPageIn() = PetUbt.trackPage(PetPageEvent(PAGE))

        /**
         * Leaving the page goes through the hash variant of page tracking, with null as its second
         * argument.
         */
        fun infoListPageOut() = PetUbt.trackPageOutHash(PetPageOutEvent(PAGE), null)
    }
}
