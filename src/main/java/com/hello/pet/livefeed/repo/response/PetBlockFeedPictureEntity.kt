package com.hello.pet.livefeed.repo.response

import java.io.Serializable
import java.util.ArrayList

/**
 * One picture of a post, with the cats tagged on it. Serializable so a picture list can travel in
 * an Intent.
 */
class PetBlockFeedPictureEntity : Serializable {
    var url: String? = null
    var catLabels: ArrayList<PetBlockFeedCatLabelEntity>? = null
}
