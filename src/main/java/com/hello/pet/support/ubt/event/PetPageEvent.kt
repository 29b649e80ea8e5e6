package com.hello.pet.support.ubt.event

import com.cytavel.hiubt.event.UbtEvent

/**
 * A page of the pet module coming into view (business "miaowa").
 */
class PetPageEvent(pageId: String) : UbtEvent(pageId, "miaowa")
