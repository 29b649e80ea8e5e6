package com.hello.pet.support.ubt.event

import com.cytavel.hiubt.event.UbtEvent

/**
 * A page of the pet module leaving view (business "miaowa").
 */
class PetPageOutEvent(pageId: String) : UbtEvent(pageId, "miaowa")
