package com.pet.circle.main.entity

/**
 * One page of pet-circle posts with its paging info; pages is the total page count.
 */
class PetCircleFeedListResp {
    var records: ArrayList<PetCircleFeedListRecord>? = null
    var curPage: Int = 0
    var pageSize: Int = 0
    var pages: Int = 0
}
