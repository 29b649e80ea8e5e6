package com.pet.circle.main.model

/**
 * 发帖结果: id of the new post.
 */
class PublishResponse {
    var id: String? = null
}
