package com.pet.circle.main.entity

/**
 * Follow relation numbers of a user: followerNumber is how many users the user follows.
 */
class QueryRelationInfoResp {
    var followerNumber: Int? = null
}
