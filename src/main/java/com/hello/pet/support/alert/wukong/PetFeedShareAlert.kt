package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload

/**
 * Share sheet of a cat house's live room. share is the love coins a friend's first feed earns the
 * sharer (empty: not shown). "微信好友" sends "feed.doShareFriend", "朋友圈" sends
 * "feed.doShareFriendCircle"; the callback does the sharing.
 */
class PetFeedShareAlert(activity: Activity?, share: String) : AbstractWuKongAlert() {

    init {
        initLoader(activity, PetAlertPreload.liveFeedShare, hashMapOf<String, Any?>(KEY_SHARE to share))
    }

    override fun showGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onCreatePlainView(activity: Activity): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.pet_alert_share, null)
        val share = paramText(KEY_SHARE)
        showText(
            view.findViewById<TextView>(R.id.pet_alert_message),
            if (share.isEmpty()) "" else activity.getString(R.string.pet_alert_share_reward, share)
        )
        view.findViewById<View>(R.id.pet_alert_share_friend).setOnClickListener {
            fireAction("feed.doShareFriend")
        }
        view.findViewById<View>(R.id.pet_alert_share_moments).setOnClickListener {
            fireAction("feed.doShareFriendCircle")
        }
        view.findViewById<View>(R.id.pet_alert_cancel).setOnClickListener { cancel() }
        return view
    }

    companion object {
        private const val KEY_SHARE = "configInvitedFeedFirst"
    }
}
