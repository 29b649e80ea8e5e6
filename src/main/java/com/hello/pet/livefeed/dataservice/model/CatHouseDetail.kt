/*
 * Holds a cat house's live detail as mutable properties that fastjson reads and writes, with
 * non-null fields starting at zero, false or an empty string.
 */
package com.hello.pet.livefeed.dataservice.model

import com.alibaba.fastjson.annotation.JSONField

import java.util.ArrayList

class CatHouseDetail {
    @JSONField(name = "isCat")
    var isCat: Int = 0
    @JSONField(name = "isPromptEmptyPlate")
    var isPromptEmptyPlate: Boolean = false
    var liteInfo: CatHouseLiteInfo? = null
    var onlineUser: Int = 0
    /**
     * The Kotlin name differs from the JSON key isOperationShow, and the value stays null when
     * that key is absent.
     */
    @JSONField(name = "isOperationShow")
    var operationShow: Int? = null
    var subscribeCount: Int = 0
    var tempMsgList: ArrayList<BlockChatMessageItemData>? = null
    var todayFeedCount: Int = 0
    var todayFeedUserCount: Int = 0
    var todayShowCount: Int = 0
    @JSONField(name = "isSubscribe")
    var isSubscribe: Boolean? = false
    @JSONField(name = "deviceFood")
    var deviceFood: String = ""
    @JSONField(name = "plateWeight")
    var plateWeight: String = ""
    var coverImage: String = ""
}
