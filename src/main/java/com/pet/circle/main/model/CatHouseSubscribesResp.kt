package com.pet.circle.main.model

/**
 * One page of subscribed cat houses with its paging info; pages is the total page count.
 */
class CatHouseSubscribesResp {
    var records: ArrayList<CatHouseModel>? = null
    var curPage: Int = 0
    var pageSize: Int = 0
    var pages: Int = 0
}
