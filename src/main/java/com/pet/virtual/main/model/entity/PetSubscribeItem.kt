package com.pet.virtual.main.model.entity

/**
 * One row of the subscription list; itemType 2 marks the local "no subscriptions" row.
 */
class PetSubscribeItem {
    var itemType: Int = 0
}
