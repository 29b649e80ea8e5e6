package com.hello.pet.support.ubt.event

import com.cytavel.hiubt.event.UbtEvent

/**
 * A click on a page of the pet module (business "miaowa").
 */
class PetClickEvent(eventId: String, pageId: String) : UbtEvent(eventId, "miaowa") {
    init {
        putString("page_id", pageId)
    }
}
