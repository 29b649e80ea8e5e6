package com.pet.circle.main.model

/**
 * 帖子内容类型: the contentType sent with a post; the feed reads 1 as a picture or text post and
 * 2 as a video post.
 */
enum class PublishContentType(val value: Int) {
    PIC_OR_TEXT(1),
    VIDEO(2)
}
