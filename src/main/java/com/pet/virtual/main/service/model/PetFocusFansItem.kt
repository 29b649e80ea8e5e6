package com.pet.virtual.main.service.model

/**
 * A row of the follow, fans or recommendation list: a user (itemType 0), a row packing
 * recommendations (itemType 1, recommendList) or the "no follows" prompt (itemType 2).
 */
class PetFocusFansItem {
    var itemType: Int = 0
    var recommendList: ArrayList<PetFocusFansItem>? = null
    var official: Boolean = false
    var userId: String? = null
    var nickname: String? = null
    var avatar: String? = null
}
