package com.hello.pet.support.ubt.event

import com.cytavel.hiubt.event.UbtEvent

/**
 * A module of a page shown to the user (business "miaowa"); without an own event id the module id
 * names the event.
 */
class PetExposeEvent(pageId: String, moduleId: String, eventId: String = moduleId) : UbtEvent(eventId, "miaowa") {
    init {
        putString("page_id", pageId)
        putString("module_id", moduleId)
    }
}
