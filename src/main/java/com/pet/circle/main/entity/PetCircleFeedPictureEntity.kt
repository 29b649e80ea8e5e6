package com.pet.circle.main.entity

import java.io.Serializable

/**
 * One picture of a pet-circle post; width and height are the pixel sizes as text.
 */
class PetCircleFeedPictureEntity : Serializable {
    var url: String? = null
    var width: String? = null
    var height: String? = null
}
