package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.View
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload

/**
 * Shown while a feed is still on its way (status 2 or 3): which cat house gets how many grams.
 * The card follows the feed record and reports "feed.result"; the plain view only tells the user
 * and closes on "知道了" ("wukong.dismiss").
 */
class PetFeedingAlert(activity: Activity?, data: FeedingAlertData) : AbstractWuKongAlert() {

    init {
        initLoader(activity, PetAlertPreload.feedingAlert, data.toHashMap())
    }

    override fun onCreatePlainView(activity: Activity): View? {
        return commonView(
            activity,
            activity.getString(R.string.pet_alert_feeding_title),
            activity.getString(R.string.pet_alert_feeding_message, paramText("catHouseName"), paramText("feedCount")),
            "",
            activity.getString(R.string.pet_alert_known),
            { cancel() }
        )
    }

    /** The feed in progress: its status and record, when it was asked for, and where it goes. */
    class FeedingAlertData {
        private var status = 0
        private var recordId = ""
        private var feedCount = 0
        private var timestamp = ""
        private var catHouseId = ""
        private var catHouseName = ""
        private var blockCode = ""

        fun setStatus(status: Int) {
            this.status = status
        }

        fun setRecordId(recordId: String) {
            this.recordId = recordId
        }

        fun setFeedCount(feedCount: Int) {
            this.feedCount = feedCount
        }

        fun setTimestamp(timestamp: String) {
            this.timestamp = timestamp
        }

        fun setCatHouseId(catHouseId: String) {
            this.catHouseId = catHouseId
        }

        fun setCatHouseName(catHouseName: String) {
            this.catHouseName = catHouseName
        }

        fun setBlockCode(blockCode: String) {
            this.blockCode = blockCode
        }

        fun toHashMap(): HashMap<String, Any?> {
            val hashMap = HashMap<String, Any?>()
            hashMap["status"] = status
            hashMap["recordId"] = recordId
            hashMap["feedCount"] = feedCount
            hashMap["timestamp"] = timestamp
            hashMap["catHouseId"] = catHouseId
            hashMap["catHouseName"] = catHouseName
            hashMap["blockCode"] = blockCode
            return hashMap
        }
    }
}
