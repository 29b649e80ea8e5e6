/*
 * Request model for publishing a post, bound to the action in @ActionValue, with unknown JSON
 * properties ignored. Callers set content, media, tags and cat house, while the coordinates are
 * filled in at construction.
 */
package com.pet.circle.main.model

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

import java.util.ArrayList

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 发帖 网络请求
 */
@ActionValue("pet.user.app.feed.addV2")
@JsonIgnoreProperties(ignoreUnknown = true)
class PostCardPublishRequest : BaseApiModel() {
    //用户id
    var userId: String? = null
    // 内容
    var content: String? = null
    //经度
    var longitude = 0.0
    //纬度
    var latitude = 0.0
    var contentType: Int = 0
    var isNewApi: String? = null
    // 视频
    var videos: PostCardVideoModel? = null
    // 照片
    var pictures: ArrayList<PostCardPicModel>? = null
    // 标签
    var tags: ArrayList<Int>? = null
    // 所属猫屋
    var catHouseId: String? = null

    /**
     * Runs on every construction, so the coordinates reflect the location when the request is
     * built; callers can still overwrite them afterwards.
     */
    init {
        val manager = LocationManager.getInstance()
        latitude = manager.getCurrentLatLng().latitude
        longitude = manager.getCurrentLatLng().longitude
    }
}
