package com.pet.circle.main.model

/**
 * 帖子卡片 视频Model
 */

 data class PostCardVideoModel(
        var url: String,
        var coverUrl: String,
        var orientation: String,
        var width: String? = null,
        var height: String? = null
)
