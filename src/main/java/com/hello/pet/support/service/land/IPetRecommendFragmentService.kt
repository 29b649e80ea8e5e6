package com.hello.pet.support.service.land

/**
 * The home's recommend tab, which the land page switches to when it is done.
 */
interface IPetRecommendFragmentService {
    fun switchToRecommend()
}
