package com.hello.pet.support.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.UbtEvent
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.ubt.event.PetExposeEvent
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent

/**
 * The pet module's UBT calls: each puts its parameters on the event as text fields (a null value
 * as an empty text) and hands the event to HiUBT.
 */
object PetUbt {

    fun trackClick(event: PetClickEvent, vararg params: Pair<String, String?>) = track(event, params.toMap())

    fun trackClickHash(event: PetClickEvent, params: Map<String, String?>?) = track(event, params)

    fun trackExpose(event: PetExposeEvent, vararg params: Pair<String, String?>) = track(event, params.toMap())

    fun trackExposeHash(event: PetExposeEvent, params: Map<String, String?>?) = track(event, params)

    fun trackPage(event: PetPageEvent) = track(event, null)

    fun trackPageHash(event: PetPageEvent, params: Map<String, String?>?) = track(event, params)

    fun trackPageOutHash(event: PetPageOutEvent, params: Map<String, String?>?) = track(event, params)

    private fun track(event: UbtEvent, params: Map<String, String?>?) {
        params?.forEach { (key, value) -> event.putString(key, value.orEmpty()) }
        HiUBT.getInstance().track(event)
    }
}
