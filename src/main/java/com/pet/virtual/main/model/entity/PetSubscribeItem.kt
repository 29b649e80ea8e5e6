package com.pet.virtual.main.model.entity

/**
 * One row of the subscription list (a subscribed cat house); itemType 2 marks the local "no subscriptions" row.
 */
class PetSubscribeItem {
    var itemType: Int = 0
    var catHouseId: String? = null
    var catHouseName: String? = null
}
