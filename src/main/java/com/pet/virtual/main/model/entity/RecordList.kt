/*
 * Plain mutable holder whose fields are all nullable and default to null, so readers must
 * null-check each one.
 */
package com.pet.virtual.main.model.entity

class RecordList {
    var catHouseId: Long? = null
    var transferCatHouseFlag: Boolean? = null
    var content: String? = null
    var nickname: String? = null
    var supportDays: Float? = null
    var feedQuantity: Int? = null
    var type: Int? = null
    var crowdFundOrderId: Long? = null
}
