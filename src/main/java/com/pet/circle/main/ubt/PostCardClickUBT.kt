/*
 * Holds the click events and the shared, mutable tracking state for post card publishing, and
 * sends that state as tracking events. Image info entities build up in a list until
 * submitTrackUploadImage writes them as JSON into the image map, tracks the map and clears both.
 * submitTrackUploadVideo tracks the video map, then clears it. Because this is a single object,
 * every caller shares the same state.
 */
package com.pet.circle.main.ubt

import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.library.lego.utils.GsonUtil

object PostCardClickUBT {
    //发布动态点击
    val CLICK_FEED_PUBLISH = ClickButtonEvent(
        "miaowa",
        "miaowa_app_friends",
        "miaowa_app_friends_edit_click_publish"
    )

    //首页动态点击
    val CLICK_FEED_PUBLISH_SUBMIT = ClickButtonEvent(
        "miaowa",
        "miaowa_app_home",
        "miaowa_app_home_click_feed_QandA_submit"
    )

    var mVideoInfoEntity: VideoInfoEntity? = null//视频埋点entity
    var mContentType = 0//帖子内容类型

    val uploadImageMap = HashMap<String, String>()
    val uploadVideoMap = HashMap<String, String>()
    val imageInfoList = mutableListOf<ImageInfoEntity>()
    /**
     * This is a keyed lookup kept apart from imageInfoList. Neither submit method reads it or
     * clears it, so its entries stay between submits.
     */
    val imageInfoMap = mutableMapOf<String, ImageInfoEntity>()

    fun addImageInfoList(imageInfo: ImageInfoEntity?) {
        if (imageInfo != null) {
            imageInfoList.add(imageInfo)
        }
    }

    fun getImageInfoEntity(key: String): ImageInfoEntity? {
        return imageInfoMap[key]
    }

    fun setImageInfoMap(key: String, entity: ImageInfoEntity) {
        imageInfoMap[key] = entity
    }

    fun submitTrackUploadImage() {
        // The whole list is stored as one JSON string under a single key, replacing any earlier
        // value for that key.
        uploadImageMap["imageInfoLIst"] = GsonUtil.jsonFromObject(imageInfoList)
        PetUbt.trackClickHash(
            PetClickEvent("miaowa_postcard_submit", "miaowa_postcard"),
            uploadImageMap
        )
        // Clearing after tracking means each submit sends only the entries added since the
        // previous submit.
        uploadImageMap.clear()
        imageInfoList.clear()
    }

    fun submitTrackUploadVideo() {
        val ubtEvent = BasePointUbtEvent("apm_miaowa_video_process", "miaowa")

        HiUBT.getInstance().track(ubtEvent.b(uploadVideoMap))
        uploadVideoMap.clear()
    }
}
