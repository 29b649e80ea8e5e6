/*
 * Shows a bottom sheet built from DynamicShareData with a reward line, the post's thumbnail and
 * two buttons. Unlike the other share alert, it sends nothing to the callback for the buttons; it
 * does the WeChat share itself through WxShareUtil. The callback hears only a cancel, as
 * "wukong.dismiss". One cached thumbnail serves both the sheet's picture and either share.
 */
package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload
import com.hello.pet.support.alert.wukong.model.DynamicShareData
import com.hello.pet.support.share.WxShareUtil
import com.hello.pet.support.utils.PetOssUtils

/**
 * Share sheet of a post (picture or video block, pet circle). It shares by itself: "微信好友"
 * sends the mini program card (path /pages/index/index with the share query), "朋友圈" the share
 * page (data.shareUrl with the same query); both carry the post's first picture as thumbnail,
 * then the sheet closes.
 */
class PetFeedDynamicShareAlert(activity: Activity?, private val data: DynamicShareData) : AbstractWuKongAlert() {

    /**
     * Set only by a load that returns a picture; a load that gives null leaves it null, so the
     * next call loads again.
     */
    private var thumbnail: Bitmap? = null

    init {
        // Only imgPath goes into alertParams; everything else is read straight from data.
        initLoader(activity, PetAlertPreload.liveDynamicShare120, hashMapOf<String, Any?>("imgPath" to data.imgPath))
    }

    override fun showGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onCreatePlainView(activity: Activity): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.pet_alert_share, null)
        // A null or empty reward gives "" and showText hides the message line.
        val reward = data.configInvitedFeedFirst.orEmpty()
        showText(
            view.findViewById<TextView>(R.id.pet_alert_message),
            if (reward.isEmpty()) "" else activity.getString(R.string.pet_alert_share_reward, reward)
        )
        val thumbView = view.findViewById<ImageView>(R.id.pet_alert_thumb)
        // Only a loaded picture is set and made visible; on null the view keeps its layout state.
        loadThumbnail(activity) { bitmap ->
            if (bitmap != null) {
                thumbView.setImageBitmap(bitmap)
                thumbView.visibility = View.VISIBLE
            }
        }
        view.findViewById<View>(R.id.pet_alert_share_friend).setOnClickListener {
            share(activity, false)
        }
        view.findViewById<View>(R.id.pet_alert_share_moments).setOnClickListener {
            share(activity, true)
        }
        view.findViewById<View>(R.id.pet_alert_cancel).setOnClickListener { cancel() }
        return view
    }

    private fun share(activity: Activity, toMoments: Boolean) {
        val query = buildShareQuery()
        // The query is joined to shareUrl with joinQuery; a null shareUrl gives just "?" plus the
        // query.
        val url = joinQuery(data.shareUrl.orEmpty(), query)
        val title = data.title.orEmpty()
        // The share runs inside the callback, so on a first load it may come after the sheet has
        // closed.
        loadThumbnail(activity) { bitmap ->
            if (toMoments) {
                WxShareUtil.shareWebPage(activity, url, title, bitmap)
            } else {
                // A type that is missing or not a number, such as "abc", falls back to
                // WxShareUtil's default; "0" gives 0.
                val miniProgramType = data.miniProgramType.orEmpty().toIntOrNull() ?: WxShareUtil.defaultMiniProgramType()
                WxShareUtil.shareMiniProgram(
                    activity, url, "/pages/index/index?$query", title, data.desc.orEmpty(), bitmap, miniProgramType
                )
            }
        }
        // dismiss rather than cancel, so the callback is not told "wukong.dismiss" after a share;
        // it runs at once, not after the thumbnail arrives.
        dismiss()
    }

    /** The post's picture, fetched once; null when there is none or it can't be loaded. */
    private fun loadThumbnail(activity: Activity, callback: (Bitmap?) -> Unit) {
        val loaded = thumbnail
        if (loaded != null) {
            callback(loaded)
            return
        }
        val imgPath = data.imgPath.orEmpty()
        if (imgPath.isEmpty()) {
            callback(null)
            return
        }
        // Asks for a 500 by 400 resized copy of the picture; the result, even null, is passed on.
        WxShareUtil.loadBitmap(activity, PetOssUtils.getResizedUrl(imgPath, 500, 400)) {
            thumbnail = it
            callback(it)
        }
    }

    /** The share query: who shares which post from where, each value encoded. */
    private fun buildShareQuery(): String {
        // A linked map keeps the keys in this order in the query; null values become empty, and
        // currTime makes each share's query differ.
        val pairs = linkedMapOf(
            "shareUserId" to data.shareUserId,
            "shareType" to data.shareType,
            "blockType" to data.blockType,
            "shareForm" to data.shareForm,
            "businessId" to data.businessId,
            "catHouseName" to data.catHouseName,
            "source" to data.source,
            "appVersion" to data.appVersion,
            "currTime" to System.currentTimeMillis().toString()
        )
        return pairs.entries.joinToString("&") { "${it.key}=${Uri.encode(it.value.orEmpty())}" }
    }

    private fun joinQuery(base: String, query: String): String {
        return when {
            // With query "a=1": "page?" gives "page?a=1", "page?id=2" gives "page?id=2&a=1",
            // "page" gives "page?a=1".
            base.endsWith("?") || base.endsWith("&") -> base + query
            base.contains("?") -> "$base&$query"
            else -> "$base?$query"
        }
    }
}
