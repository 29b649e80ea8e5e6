package com.pet.circle.main.entity

/**
 * Unread counts: unReadNum is the unread messages (comments, replies, likes), followRedNum the new
 * posts of followed users; defaultFollowFlag is true when the followed users have not posted yet.
 */
class PetCircleUnReadNumResp {
    var unReadNum: Int? = null
    var followRedNum: Int? = null
    var defaultFollowFlag: Boolean? = null
}
