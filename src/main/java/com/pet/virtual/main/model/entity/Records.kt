package com.pet.virtual.main.model.entity

/**
 * The care records of one day: date is a timestamp in milliseconds.
 */
class Records {
    var date: Long? = null
    var recordList: MutableList<RecordList>? = null
}
