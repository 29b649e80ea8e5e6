package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.View
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload

/**
 * Asks the user to feed the cat house's cat. params is the feed content (content, leftFeedMoney)
 * with feedMoney, the grams one feed gives. "投喂" sends "feed.do", "分享得爱心币" sends
 * "feed.share".
 */
class PetFeedAlert(activity: Activity?, params: HashMap<String, Any?>) : AbstractWuKongAlert() {

    init {
        initLoader(activity, PetAlertPreload.feedAlert, params)
    }

    override fun onCreatePlainView(activity: Activity): View? {
        return commonView(
            activity,
            activity.getString(R.string.pet_alert_feed_title),
            paramText("content"),
            activity.getString(R.string.pet_alert_feed_detail, paramText("feedMoney"), paramText("leftFeedMoney")),
            activity.getString(R.string.pet_alert_feed_do),
            { fireAction("feed.do") },
            activity.getString(R.string.pet_alert_feed_share),
            { fireAction("feed.share") }
        )
    }

    /**
     * What the feed result alerts show: type (e.g. "feed_success"), the coins left, the grams
     * fed, a title, a description and the server's prompt.
     */
    class FeedAlertData {
        private var type = ""
        private var leftFeedMoney = ""
        private var feedCount = ""
        private var title = ""
        private var desc = ""
        private var prompt = ""

        fun setType(type: String) {
            this.type = type
        }

        fun setLeftFeedMoney(leftFeedMoney: String) {
            this.leftFeedMoney = leftFeedMoney
        }

        fun setFeedCount(feedCount: String) {
            this.feedCount = feedCount
        }

        fun setTitle(title: String) {
            this.title = title
        }

        fun setDesc(desc: String) {
            this.desc = desc
        }

        fun setPrompt(prompt: String) {
            this.prompt = prompt
        }

        fun toHashMap(): HashMap<String, Any?> {
            val hashMap = HashMap<String, Any?>()
            hashMap["type"] = type
            hashMap["leftFeedMoney"] = leftFeedMoney
            hashMap["feedCount"] = feedCount
            hashMap["title"] = title
            hashMap["desc"] = desc
            hashMap["prompt"] = prompt
            return hashMap
        }
    }
}
