/*
 * Models one feed entry parsed from feed list JSON, including its comments, likes, pictures,
 * videos, author details, cat info and flags for ownership, liking and following.
 */
package com.pet.circle.main.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.annotate.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PetCircleFeedListRecord(
    var content: String? = null,
    var contentType: Int? = null,
    var feedCommentList: ArrayList<PetCircleFeedCommentEntity>? = null,
    var feedPreferList: List<PetCircleFeedStarEntity>? = null,
    var id: String? = null,
    var nickname: String? = null,
    var openId: String? = null,
    var picture: List<PetCircleFeedPictureEntity>? = null,
    // 视频
    var videos: List<PetCircleVideoEntity>? = null,
    var sendUserId: String? = null,
    @get:JsonProperty("isSelf")
    var isSelf: Int? = null,
    var tags: List<String>? = null,
    var preferCount: Int? = null,
    var commentCount: Long? = null,
    var avatar: String? = null,
    var userFeedCatInfo: PetCircleFeedCatInfo? = null,
    var catHouseId: String? = null,
    var catHouseName: String? = null,
    var createTime: Long? = null,
    @get:JsonProperty("isPrefer")
    var isPrefer: Int? = null,
    var followFlag: Boolean? = null,
)
