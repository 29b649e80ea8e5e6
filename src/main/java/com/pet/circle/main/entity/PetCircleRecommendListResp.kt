package com.pet.circle.main.entity

/**
 * The users recommended for following.
 */
class PetCircleRecommendListResp {
    var records: ArrayList<Record>? = null
}
