package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.View
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload

/**
 * Tells the user the feed went through: the grams fed and the coins left, with the server's
 * prompt (or the description) as its message. "分享得爱心币" sends "feed.share"; "知道了" closes it
 * as the user does ("wukong.dismiss").
 */
class PetFeedSuccAlert(activity: Activity?, data: PetFeedAlert.FeedAlertData) : AbstractWuKongAlert() {

    init {
        initLoader(activity, PetAlertPreload.feedSuccAlert, data.toHashMap())
    }

    override fun onCreatePlainView(activity: Activity): View? {
        val title = paramText("title").ifEmpty { activity.getString(R.string.pet_alert_feed_succ_title) }
        val message = paramText("prompt").ifEmpty { paramText("desc") }
        return commonView(
            activity,
            title,
            message,
            activity.getString(R.string.pet_alert_feed_succ_detail, paramText("feedCount"), paramText("leftFeedMoney")),
            activity.getString(R.string.pet_alert_known),
            { cancel() },
            activity.getString(R.string.pet_alert_feed_share),
            { fireAction("feed.share") }
        )
    }
}
