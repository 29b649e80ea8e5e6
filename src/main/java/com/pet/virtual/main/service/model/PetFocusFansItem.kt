package com.pet.virtual.main.service.model

/**
 * A row of the follow, fans or recommendation list: a user (itemType 0), a row packing
 * recommendations (itemType 1, recommendList) or the "no follows" prompt (itemType 2).
 * relationStatus is the signed-in user's relation to the user: 20 followed, 30 mutual, 40 a fan, 10 none.
 */
class PetFocusFansItem {
    var itemType: Int = 0
    var recommendList: ArrayList<PetFocusFansItem>? = null
    var official: Boolean = false
    var userId: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var relationStatus: Int = 0
}
