package com.pet.virtual.main.model.entity

/**
 * Paging info returned with a list page: current page, page size and total page count.
 */
class PageInfo {
    var curPage: Int = 0
    var pageSize: Int = 0
    var pages: Int = 0
}
