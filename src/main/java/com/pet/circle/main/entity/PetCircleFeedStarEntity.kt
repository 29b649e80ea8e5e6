package com.pet.circle.main.entity

/**
 * One user who liked a pet-circle post.
 */
class PetCircleFeedStarEntity {
    var id: String? = null
    var userId: String? = null
    var nickName: String? = null
    var avatar: String? = null
}
