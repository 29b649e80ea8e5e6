package com.pet.virtual.main.model.entity

/**
 * One page of a user's cat-house subscriptions with its paging info.
 */
class UserSubscribesDetail {
    var records: ArrayList<PetSubscribeItem>? = null
    var page: PageInfo? = null
}
