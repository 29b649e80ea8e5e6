package com.pet.virtual.main.model.entity

/**
 * One page of care records, grouped by day.
 */
class CareRecordsResp {
    var records: MutableList<Records>? = null
}
