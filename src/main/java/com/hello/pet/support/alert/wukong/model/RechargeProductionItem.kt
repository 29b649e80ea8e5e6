package com.hello.pet.support.alert.wukong.model

/**
 * One choice in the recharge alert: a price item (num love coins for price yuan) or, with share
 * set to 1, the share item that earns num coins. selected 1 marks the item chosen at first.
 */
class RechargeProductionItem {
    private var share = 0
    private var procutionId = ""
    private var num = ""
    private var price = ""
    private var selected = 0

    fun setShare(share: Int) {
        this.share = share
    }

    fun setProcutionId(procutionId: String) {
        this.procutionId = procutionId
    }

    fun setNum(num: String) {
        this.num = num
    }

    fun setPrice(price: String) {
        this.price = price
    }

    fun setSelected(selected: Int) {
        this.selected = selected
    }

    /** The item as the recharge alert reads it. */
    fun toHashMap(): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>()
        hashMap[KEY_SHARE] = share
        hashMap[KEY_PRODUCTION_ID] = procutionId
        hashMap[KEY_NUM] = num
        hashMap[KEY_PRICE] = price
        hashMap[KEY_SELECTED] = selected
        return hashMap
    }

    companion object {
        const val KEY_SHARE = "share"
        const val KEY_PRODUCTION_ID = "productionId"
        const val KEY_NUM = "num"
        const val KEY_PRICE = "price"
        const val KEY_SELECTED = "selected"
    }
}
