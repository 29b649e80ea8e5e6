/*
 * Carries one user feed post (text, pictures, videos, comments, likes, counts, author and
 * cat-house fields) as a data class whose properties are all nullable and defaulted. Because every
 * parameter has a default, Kotlin also emits a no-argument constructor, which Jackson 1.x can use
 * before setting the properties. Being a data class, its equals, hashCode and copy cover every
 * constructor property, lists included.
 */
package com.hello.pet.livefeed.dataservice.model

import com.hello.pet.livefeed.repo.response.PetBlockFeedCatInfo
import com.hello.pet.livefeed.repo.response.PetBlockFeedCommentEntity
import com.hello.pet.livefeed.repo.response.PetBlockFeedPictureEntity
import com.hello.pet.livefeed.repo.response.PetBlockFeedStarEntity
import com.hello.pet.livefeed.repo.response.PetBlockVideoEntity

import java.util.ArrayList

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.annotate.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PetUserFeedDetail(
        var content: String? = null,
        var contentType: Int? = null,
        var feedCommentList: ArrayList<PetBlockFeedCommentEntity>? = null,
        var feedPreferList: List<PetBlockFeedStarEntity>? = null,
        var id: String? = null,
        var nickname: String? = null,
        var openId: String? = null,
        var picture: ArrayList<PetBlockFeedPictureEntity>? = null,
        var videos : List<PetBlockVideoEntity>? = null,
        var sendUserId: String? = null,
        @get:JsonProperty("isSelf")  var isSelf: Int? = null,
        var tags: List<String>? = null,
        var preferCount: Int? = null,
        var commentCount: Long? = null,
        var shareCount: Long? = null,
        var avatar: String? = null,
        var userFeedCatInfo : PetBlockFeedCatInfo? = null,
        var catHouseId : String? = null,
        var catHouseName : String? = null,
        var createTime: Long? = null,
        @get:JsonProperty("isPrefer")  var isPrefer: Int? = null,
        var followFlag: Boolean? = false

)
