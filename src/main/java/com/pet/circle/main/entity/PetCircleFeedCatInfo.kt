package com.pet.circle.main.entity

/**
 * Cat-feeding info of a post's author: the number of weeks fed in a row.
 */
class PetCircleFeedCatInfo {
    var continuousFeedWeeks: Int? = null
}
