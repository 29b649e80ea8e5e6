package com.hello.pet.livefeed

/**
 * What the pet home shell offers the feed pages it hosts: its top tab bar and loading status.
 */
interface PetLiveTabService {
    fun showCatLoadingStatus(show: Boolean, percent: Float)

    fun showTabLayout()

    fun hideTabLayout()

    fun changeTabPosition(position: Int, needShowTabVisible: Boolean?)
}
