package com.hello.pet.livefeed.repo.response

import java.io.Serializable

/**
 * A cat tagged on a post picture.
 */
class PetBlockFeedCatLabelEntity : Serializable {
    var catLabelId: String? = null
    var name: String? = null
    var avatar: String? = null
}
