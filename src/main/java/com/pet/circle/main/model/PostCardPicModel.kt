package com.pet.circle.main.model

import java.util.ArrayList

/**
 * 帖子卡片 图片 model
 */

data class PostCardPicModel (
        var url: String,
        var catLabelIds: ArrayList<String>? = null,
        var nickname: String? = null,
        var width: String? = null,
        var height: String? = null
)
