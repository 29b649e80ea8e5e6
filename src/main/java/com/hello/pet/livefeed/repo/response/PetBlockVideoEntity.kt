package com.hello.pet.livefeed.repo.response

/**
 * One video of a post.
 */
class PetBlockVideoEntity {
    var url: String? = null
}
