package com.pet.circle.main.entity

/**
 * One video of a pet-circle post; orientation is "vertical" for portrait videos.
 */
class PetCircleVideoEntity {
    var url: String? = null
    var orientation: String? = null
    var width: String? = null
    var height: String? = null
}
