package com.pet.virtual.main.model.entity

import com.pet.virtual.main.service.model.PetFocusFansItem

/**
 * One page of follow, fans or recommended users with its paging info; records is never null.
 */
class UserFollowFansDetail {
    var records: ArrayList<PetFocusFansItem> = ArrayList()
    var page: PageInfo? = null
}
