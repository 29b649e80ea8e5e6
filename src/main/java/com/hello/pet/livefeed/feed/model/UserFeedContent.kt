/*
 * Holds a set of feed counters and one text field as mutable properties with zero or empty
 * defaults. It flattens them into a HashMap keyed by each property's own name.
 */
package com.hello.pet.livefeed.feed.model

class UserFeedContent {
    var type = 0
    var todayFeedQuantityOfCatHouse = 0
    var todayFeedQuantity = 0
    var baseQuantity = 0
    var continueDays = 0
    var lastFeedDays = 0
    var everyDayFeedRatio = 0
    var content = ""
    var leftFeedMoney = 0

    fun toHashMap(): HashMap<String, Any?> {
        var hashMap = HashMap<String, Any?>()
        hashMap["type"] = this.type
        hashMap["todayFeedQuantityOfCatHouse"] = this.todayFeedQuantityOfCatHouse
        hashMap["todayFeedQuantity"] = this.todayFeedQuantity
        hashMap["baseQuantity"] = this.baseQuantity
        hashMap["continueDays"] = this.continueDays
        hashMap["lastFeedDays"] = this.lastFeedDays
        // This entry stores the ratio as its decimal string, so 15 becomes "15". Every other
        // numeric entry keeps its Int value.
        hashMap["everyDayFeedRatio"] = everyDayFeedRatio.toString()
        hashMap["content"] = this.content
        hashMap["leftFeedMoney"] = leftFeedMoney
        return hashMap
    }
}
